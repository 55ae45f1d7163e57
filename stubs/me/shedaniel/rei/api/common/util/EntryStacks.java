// Stand-in for REI's EntryStacks: makes item entries.
package me.shedaniel.rei.api.common.util;

import me.shedaniel.rei.api.common.entry.EntryStack;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class EntryStacks {
    private EntryStacks() {
    }

    public static EntryStack<ItemStack> of(ItemLike item) {
        return new EntryStack<>(new ItemStack(item));
    }

    public static EntryStack<ItemStack> of(ItemStack stack) {
        return new EntryStack<>(stack.copy());
    }
}
