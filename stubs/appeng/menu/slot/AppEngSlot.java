// Stand-in for AE2's AppEngSlot: a menu slot on one slot of an InternalInventory.
package appeng.menu.slot;

import appeng.api.inventories.InternalInventory;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class AppEngSlot extends Slot {
    private final InternalInventory inventory;
    private final int invSlot;

    public AppEngSlot(InternalInventory inventory, int invSlot) {
        super(new InventoryContainer(inventory), invSlot, 0, 0);
        this.inventory = inventory;
        this.invSlot = invSlot;
    }

    public InternalInventory getInventory() {
        return inventory;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return inventory.isItemValid(invSlot, stack);
    }

    @Override
    public int getMaxStackSize() {
        return inventory.getSlotLimit(invSlot);
    }

    /** The inventory seen as a vanilla Container. */
    private record InventoryContainer(InternalInventory inv) implements Container {
        @Override
        public int getContainerSize() {
            return inv.size();
        }

        @Override
        public boolean isEmpty() {
            return inv.isEmpty();
        }

        @Override
        public ItemStack getItem(int slot) {
            return inv.getStackInSlot(slot);
        }

        @Override
        public ItemStack removeItem(int slot, int amount) {
            return inv.extractItem(slot, amount, false);
        }

        @Override
        public ItemStack removeItemNoUpdate(int slot) {
            ItemStack s = inv.getStackInSlot(slot);
            inv.setItemDirect(slot, ItemStack.EMPTY);
            return s;
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            inv.setItemDirect(slot, stack);
        }

        @Override
        public void setChanged() {
        }

        @Override
        public void clearContent() {
            for (int i = 0; i < inv.size(); i++) {
                inv.setItemDirect(i, ItemStack.EMPTY);
            }
        }
    }
}
