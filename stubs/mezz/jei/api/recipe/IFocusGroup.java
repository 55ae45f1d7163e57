// Stand-in for JEI's IFocusGroup: what the player looks up (the stand-in always shows a recipe unfocused).
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
