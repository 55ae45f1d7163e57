// Stand-in for NeoForge's ItemStacksResourceHandler: item slots backed by a list of stacks, with a change hook.
package net.neoforged.neoforge.transfer.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class ItemStacksResourceHandler implements ResourceHandler<ItemResource> {
    protected NonNullList<ItemStack> stacks;

    public ItemStacksResourceHandler(int size) {
        this(NonNullList.withSize(size, ItemStack.EMPTY));
    }

    public ItemStacksResourceHandler(NonNullList<ItemStack> stacks) {
        this.stacks = stacks;
    }

    /**
     * Called after slot index changed: at once from set and from a change made without a
     * transaction, and when the outermost transaction commits otherwise (once per slot, with the
     * contents from before the transaction).
     */
    protected void onContentsChanged(int index, ItemStack previousContents) {
    }

    /** Puts amount of resource into slot index, replacing what was there. */
    public void set(int index, ItemResource resource, int amount) {
        ItemStack previous = stacks.set(index, resource.toStack(amount));
        onContentsChanged(index, previous);
    }

    @Override
    public int size() {
        return stacks.size();
    }

    @Override
    public ItemResource getResource(int index) {
        return ItemResource.of(stacks.get(index));
    }

    @Override
    public long getAmountAsLong(int index) {
        return stacks.get(index).getCount();
    }

    @Override
    public long getCapacityAsLong(int index, ItemResource resource) {
        return getCapacity(index, resource);
    }

    /** Most items a slot holds: the resource's max stack size (99 for the empty resource). */
    protected int getCapacity(int index, ItemResource resource) {
        return resource.getMaxStackSize();
    }

    @Override
    public boolean isValid(int index, ItemResource resource) {
        return true;
    }

    @Override
    public int insert(int index, ItemResource resource, int amount, TransactionContext transaction) {
        if (amount <= 0 || resource.isEmpty() || !isValid(index, resource)) {
            return 0;
        }
        ItemStack current = stacks.get(index);
        if (!current.isEmpty() && !resource.matches(current)) {
            return 0;
        }
        int n = Math.min(amount, getCapacity(index, resource) - current.getCount());
        if (n <= 0) {
            return 0;
        }
        change(index, resource.toStack(current.getCount() + n), transaction);
        return n;
    }

    @Override
    public int extract(int index, ItemResource resource, int amount, TransactionContext transaction) {
        ItemStack current = stacks.get(index);
        if (amount <= 0 || resource.isEmpty() || current.isEmpty() || !resource.matches(current)) {
            return 0;
        }
        int n = Math.min(amount, current.getCount());
        change(index, n == current.getCount() ? ItemStack.EMPTY : current.copyWithCount(current.getCount() - n), transaction);
        return n;
    }

    /** Replaces slot index now; the transaction undoes it on abort and reports it on commit. */
    private void change(int index, ItemStack next, TransactionContext transaction) {
        ItemStack previous = stacks.set(index, next);
        if (transaction == null) {
            onContentsChanged(index, previous);
            return;
        }
        transaction.addUndo(() -> stacks.set(index, previous));
        transaction.addRootCommit(List.of(this, index), () -> onContentsChanged(index, previous));
    }

    /** Writes the slots under the key "stacks". */
    public void serialize(ValueOutput output) {
        List<ItemStack> copy = new ArrayList<>(stacks.size());
        for (ItemStack s : stacks) copy.add(s.copy());
        output.store("stacks", ItemStack.OPTIONAL_CODEC.listOf(), copy);
    }

    /** Reads the slots from the key "stacks"; an absent key keeps the current contents. */
    public void deserialize(ValueInput input) {
        input.read("stacks", ItemStack.OPTIONAL_CODEC.listOf()).ifPresent(list -> {
            for (int i = 0; i < stacks.size(); i++) {
                stacks.set(i, i < list.size() ? list.get(i) : ItemStack.EMPTY);
            }
        });
    }
}
