// Stand-in for Minecraft's RecipeBookCategories: the recipe book tabs that are used.
package net.minecraft.world.item.crafting;

public final class RecipeBookCategories {
    private RecipeBookCategories() {}

    public static final RecipeBookCategory CRAFTING_MISC = new RecipeBookCategory();
}
