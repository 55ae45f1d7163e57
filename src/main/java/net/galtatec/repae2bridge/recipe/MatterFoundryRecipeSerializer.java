/*
 * Builds the recipe serializer from the recipe's data-file codec and its network stream codec.
 * ModRecipes uses it as the supplier for its deferred registration.
 */
package net.galtatec.repae2bridge.recipe;

import net.minecraft.world.item.crafting.RecipeSerializer;

public final class MatterFoundryRecipeSerializer {

    private MatterFoundryRecipeSerializer() {}

    public static RecipeSerializer<MatterFoundryRecipe> create() {
        return new RecipeSerializer<>(MatterFoundryRecipe.CODEC, MatterFoundryRecipe.STREAM_CODEC);
    }
}
