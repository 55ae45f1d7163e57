// Stand-in for AE2's InternalInventory: a machine's slot inventory with insert/extract built on get/set.
package appeng.api.inventories;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

import org.jetbrains.annotations.Nullable;

public interface InternalInventory extends Iterable<ItemStack> {
    int size();

    ItemStack getStackInSlot(int slotIndex);

    /** Sets the slot without any checks. */
    void setItemDirect(int slotIndex, ItemStack stack);

    default int getSlotLimit(int slot) {
        return 64;
    }

    default boolean isItemValid(int slot, ItemStack stack) {
        return true;
    }

    /** Puts as much of the stack as fits into the slot; returns the remainder. */
    default ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        if (stack == null || stack.isEmpty()) {
            return ItemStack.EMPTY;
        }
        if (!isItemValid(slot, stack)) {
            return stack;
        }
        ItemStack existing = getStackInSlot(slot);
        int limit = Math.min(getSlotLimit(slot), stack.getMaxStackSize());
        if (!existing.isEmpty()) {
            if (!ItemStack.isSameItemSameComponents(existing, stack)) {
                return stack;
            }
            limit -= existing.getCount();
        }
        if (limit <= 0) {
            return stack;
        }
        int toInsert = Math.min(limit, stack.getCount());
        if (!simulate) {
            int newCount = existing.isEmpty() ? toInsert : existing.getCount() + toInsert;
            setItemDirect(slot, stack.copyWithCount(newCount));
        }
        return toInsert >= stack.getCount() ? ItemStack.EMPTY : stack.copyWithCount(stack.getCount() - toInsert);
    }

    /** Takes up to amount items from the slot; returns them. */
    default ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack existing = getStackInSlot(slot);
        if (existing.isEmpty() || amount <= 0) {
            return ItemStack.EMPTY;
        }
        int n = Math.min(amount, existing.getCount());
        ItemStack result = existing.copyWithCount(n);
        if (!simulate) {
            setItemDirect(slot, n >= existing.getCount() ? ItemStack.EMPTY : existing.copyWithCount(existing.getCount() - n));
        }
        return result;
    }

    /** Inserts into the slots in order; returns the remainder. */
    default ItemStack addItems(ItemStack stack) {
        ItemStack left = stack;
        for (int i = 0; i < size() && !left.isEmpty(); i++) {
            left = insertItem(i, left, false);
        }
        return left;
    }

    default boolean isEmpty() {
        return !iterator().hasNext();
    }

    /** Iterates the non-empty stacks. */
    @Override
    default Iterator<ItemStack> iterator() {
        List<ItemStack> stacks = new ArrayList<>();
        for (int i = 0; i < size(); i++) {
            ItemStack s = getStackInSlot(i);
            if (!s.isEmpty()) {
                stacks.add(s);
            }
        }
        return stacks.iterator();
    }

    /** The item handler of the block at pos seen from side, or null if it has none. */
    @Nullable
    static ItemTransfer wrapExternal(Level level, BlockPos pos, Direction side) {
        ResourceHandler<ItemResource> handler = level.getCapability(Capabilities.Item.BLOCK, pos, side);
        if (handler == null) {
            return null;
        }
        return new ResourceHandlerItemTransfer(handler);
    }
}
