// Stand-in for JEI's IRecipeManager: the recipes JEI holds per type, at run time.
package mezz.jei.api.recipe;

import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Stream;

public interface IRecipeManager {
    <T> Supplier<Stream<T>> createRecipeLookup(RecipeType<T> recipeType);

    <T> void addRecipes(RecipeType<T> recipeType, List<T> recipes);
}
