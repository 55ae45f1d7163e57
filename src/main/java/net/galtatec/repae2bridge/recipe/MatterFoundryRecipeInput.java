/*
 * Wraps an item-stack array as a recipe input that reads slots by position and reports the array
 * length as its slot count.
 */
package net.galtatec.repae2bridge.recipe;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeInput;

/** Index-based recipe input over a fixed array of item stacks. */
public class MatterFoundryRecipeInput implements RecipeInput {

    private final ItemStack[] stacks;

    public MatterFoundryRecipeInput(ItemStack[] stacks) {
        this.stacks = stacks;
    }

    @Override
    public ItemStack getItem(int index) {
        // Any out-of-range index, including a negative one, yields ItemStack.EMPTY instead of
        // throwing, so index 5 on a three-slot input reads as empty.
        return index >= 0 && index < stacks.length ? stacks[index] : ItemStack.EMPTY;
    }

    @Override
    public int size() {
        return stacks.length;
    }
}
