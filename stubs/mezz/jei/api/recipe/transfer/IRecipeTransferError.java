// Stand-in for JEI's IRecipeTransferError: why a recipe cannot be moved into the open menu.
package mezz.jei.api.recipe.transfer;

public interface IRecipeTransferError {
    String message();
}
