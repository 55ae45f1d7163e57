package net.galtatec.repae2bridge.compat.rei;

import me.shedaniel.rei.api.common.transfer.info.stack.SlotAccessor;

import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/** REI slot accessor over a menu {@link Slot}; saved by its menu slot index (see RepAE2BridgeReiCommonPlugin). */
public class AppEngSlotAccessor implements SlotAccessor {
    private final Slot slot;

    public AppEngSlotAccessor(Slot slot) {
        this.slot = slot;
    }

    public Slot getSlot() {
        return slot;
    }

    @Override
    public ItemStack getItemStack() {
        return slot.getItem();
    }

    @Override
    public void setItemStack(ItemStack stack) {
        slot.set(stack);
    }

    @Override
    public ItemStack takeStack(int amount) {
        return slot.remove(amount);
    }
}
