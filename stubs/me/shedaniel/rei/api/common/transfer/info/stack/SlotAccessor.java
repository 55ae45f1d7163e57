// Stand-in for REI's SlotAccessor: reads and changes one slot of a menu.
package me.shedaniel.rei.api.common.transfer.info.stack;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public interface SlotAccessor {
    ItemStack getItemStack();

    void setItemStack(ItemStack stack);

    ItemStack takeStack(int amount);

    static SlotAccessor fromSlot(Slot slot) {
        return new SlotAccessor() {
            public ItemStack getItemStack() { return slot.getItem(); }
            public void setItemStack(ItemStack stack) { slot.set(stack); }
            public ItemStack takeStack(int amount) { return slot.remove(amount); }
        };
    }
}
