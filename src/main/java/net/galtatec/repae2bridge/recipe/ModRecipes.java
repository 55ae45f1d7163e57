/*
 * Declares the deferred registers for the foundry recipe's type and serializer under the
 * rep_ae2_bridge namespace. register attaches both registers to the mod event bus, and until that
 * registration runs, the holders used by MatterFoundryRecipe cannot resolve.
 */
package net.galtatec.repae2bridge.recipe;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModRecipes {

    private ModRecipes() {}

    public static final DeferredRegister<RecipeType<?>> RECIPE_TYPES = DeferredRegister.create(
            Registries.RECIPE_TYPE,
            "rep_ae2_bridge"
    );

    public static final DeferredRegister<RecipeSerializer<?>> RECIPE_SERIALIZERS = DeferredRegister.create(
            Registries.RECIPE_SERIALIZER,
            "rep_ae2_bridge"
    );

    public static final DeferredHolder<RecipeType<?>, RecipeType<MatterFoundryRecipe>> MATTER_FOUNDRY_TYPE =
            RECIPE_TYPES.register(MatterFoundryRecipe.TYPE_ID.getPath(), () -> new RecipeType<>() {
                @Override
                public String toString() {
                    return MatterFoundryRecipe.TYPE_ID.toString();
                }
            });

    public static final DeferredHolder<RecipeSerializer<?>, RecipeSerializer<MatterFoundryRecipe>> MATTER_FOUNDRY_SERIALIZER =
            RECIPE_SERIALIZERS.register("matter_foundry", MatterFoundryRecipeSerializer::create);

    /**
     * Must be given the mod event bus during mod construction, before recipes are loaded, so that
     * both holders are bound.
     */
    public static void register(IEventBus bus) {
        RECIPE_TYPES.register(bus);
        RECIPE_SERIALIZERS.register(bus);
    }
}
