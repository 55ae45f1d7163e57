// Stand-in for REI's EntryIngredients: makes ingredients of item stacks.
package me.shedaniel.rei.api.common.util;

import java.util.List;

import me.shedaniel.rei.api.common.entry.EntryIngredient;
import net.minecraft.world.item.ItemStack;

public final class EntryIngredients {
    private EntryIngredients() {
    }

    public static EntryIngredient of(ItemStack stack) {
        return ofItemStacks(List.of(stack));
    }

    /**
     * Mutable here; REI's built ingredients are immutable.
     */
    public static EntryIngredient ofItemStacks(List<ItemStack> stacks) {
        EntryIngredient ingredient = new EntryIngredient();
        stacks.forEach(s -> ingredient.add(EntryStacks.of(s)));
        return ingredient;
    }
}
