// Stand-in for JEI's RecipeType: a category's id and recipe class; equal by id.
package mezz.jei.api.recipe;

import net.minecraft.resources.Identifier;

/**
 * Equality ignores the recipe class, unlike JEI, which also compares it.
 */
public final class RecipeType<T> {
    private final Identifier uid;
    private final Class<? extends T> recipeClass;

    public RecipeType(Identifier uid, Class<? extends T> recipeClass) {
        this.uid = uid;
        this.recipeClass = recipeClass;
    }

    public Identifier getUid() {
        return uid;
    }

    public Class<? extends T> getRecipeClass() {
        return recipeClass;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RecipeType<?> other && other.uid.equals(uid);
    }

    @Override
    public int hashCode() {
        return uid.hashCode();
    }
}
