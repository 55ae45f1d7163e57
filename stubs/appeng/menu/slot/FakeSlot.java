// Stand-in for AE2's FakeSlot: a ghost slot showing one slot of a config inventory as an item.
package appeng.menu.slot;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.util.ConfigInventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class FakeSlot extends Slot {
    private final ConfigInventory inv;
    private boolean hideAmount;

    public FakeSlot(ConfigInventory inv, int slot) {
        super(new SimpleContainer(0), slot, 0, 0);
        this.inv = inv;
    }

    @Override
    public ItemStack getItem() {
        GenericStack stack = inv.getStack(getContainerSlot());
        return stack != null && stack.what() instanceof AEItemKey key ? key.toStack((int) Math.min(stack.amount(), Integer.MAX_VALUE)) : ItemStack.EMPTY;
    }

    @Override
    public void set(ItemStack stack) {
        inv.setStack(getContainerSlot(), GenericStack.fromItemStack(stack));
    }

    /** Whether the count label is hidden (drawing only). */
    public boolean isHideAmount() {
        return hideAmount;
    }

    public void setHideAmount(boolean hideAmount) {
        this.hideAmount = hideAmount;
    }
}
