package net.galtatec.repae2bridge.compat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeManager;
import net.galtatec.repae2bridge.recipe.MatterFoundryRecipe;

/** Collects and expands {@link MatterFoundryRecipe} data for recipe viewers (matter inputs are not slot items). */
public final class FoundryRecipeLists {

    private FoundryRecipeLists() {
    }

    /** All Matter Foundry recipes known to the server recipe manager; empty if none is available. */
    public static List<RecipeHolder<MatterFoundryRecipe>> collect() {
        // Returns a new list on every call.
        List<RecipeHolder<MatterFoundryRecipe>> list = new ArrayList<>();

        // Only the integrated server is consulted. A client connected to a remote server gets an
        // empty list.
        RecipeManager manager = serverRecipeManager();
        if (manager == null) {
            return list;
        }

        for (RecipeHolder<?> h : manager.getRecipes()) {
            // The value type is checked first, so the unchecked cast below cannot mismatch.
            if (h.value() instanceof MatterFoundryRecipe) {
                @SuppressWarnings("unchecked")
                RecipeHolder<MatterFoundryRecipe> r = (RecipeHolder<MatterFoundryRecipe>) h;
                list.add(r);
            }
        }

        return list;
    }

    /** Recipe manager of the integrated server, or null when no singleplayer server is running. */
    private static RecipeManager serverRecipeManager() {
        MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
        return server != null ? server.getRecipeManager() : null;
    }

    /** One stack per listed item, each with the given count (at least 1). */
    public static List<ItemStack> expandIngredient(Ingredient ingredient, int count) {
        List<ItemStack> out = new ArrayList<>();
        // A count of zero or less is raised to 1.
        int n = Math.max(1, count);
        for (Holder<Item> holder : ingredient.items()) {
            ItemStack s = new ItemStack(holder.value());
            // Empty stacks are skipped. An ingredient that matches nothing returns an empty list,
            // and callers drop that input.
            if (!s.isEmpty()) {
                // Copies with the new count, so the ingredient's own stacks are left unchanged.
                out.add(s.copyWithCount(n));
            }
        }
        return out;
    }
}
