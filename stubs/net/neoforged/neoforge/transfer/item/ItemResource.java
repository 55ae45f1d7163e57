// Stand-in for NeoForge's ItemResource: an item with its data components, without a count.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class ItemResource {
    public static final ItemResource EMPTY = new ItemResource(ItemStack.EMPTY);

    /** A count-1 copy of the item and its components (EMPTY for the empty resource). */
    private final ItemStack prototype;

    private ItemResource(ItemStack prototype) {
        this.prototype = prototype;
    }

    public static ItemResource of(ItemStack stack) {
        return stack == null || stack.isEmpty() ? EMPTY : new ItemResource(stack.copyWithCount(1));
    }

    public static ItemResource of(ItemLike item) {
        return of(new ItemStack(item));
    }

    public boolean isEmpty() {
        return prototype.isEmpty();
    }

    public Item getItem() {
        return prototype.getItem();
    }

    /** A new stack of this resource with the given count (EMPTY if the resource is empty or count is not positive). */
    public ItemStack toStack(int count) {
        return isEmpty() || count <= 0 ? ItemStack.EMPTY : prototype.copyWithCount(count);
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    /** Same item and components as stack. */
    public boolean matches(ItemStack stack) {
        if (isEmpty()) return stack.isEmpty();
        return !stack.isEmpty() && ItemStack.isSameItemSameComponents(prototype, stack);
    }

    public int getMaxStackSize() {
        return isEmpty() ? 99 : prototype.getMaxStackSize();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ItemResource r)) return false;
        if (isEmpty() || r.isEmpty()) return isEmpty() && r.isEmpty();
        return ItemStack.isSameItemSameComponents(prototype, r.prototype);
    }

    @Override
    public int hashCode() {
        return isEmpty() ? 0 : ItemStack.hashItemAndComponents(prototype);
    }

    @Override
    public String toString() {
        return isEmpty() ? "ItemResource.EMPTY" : "ItemResource[" + prototype + "]";
    }
}
