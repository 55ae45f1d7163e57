// Stand-in for JEI's IRecipeSlotsView: the slots of a laid-out recipe (a type only here).
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
