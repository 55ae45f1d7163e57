// Stand-in for JEI's IJeiRuntime: JEI once loaded, handed to plugins.
package mezz.jei.api.runtime;

import mezz.jei.api.recipe.IRecipeManager;

public interface IJeiRuntime {
    IRecipeManager getRecipeManager();

    IIngredientManager getIngredientManager();
}
