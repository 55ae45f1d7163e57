// Stand-in for AE2's AEItemKey: an item with its data components, equal by item and components.
package appeng.api.stacks;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

public final class AEItemKey extends AEKey {
    /** A private copy with count 1; never handed out. */
    private final ItemStack stack;
    private final int hash;

    private AEItemKey(ItemStack stack) {
        this.stack = stack;
        this.hash = ItemStack.hashItemAndComponents(stack);
    }

    /** Null for a null or empty stack. */
    @Nullable
    public static AEItemKey of(@Nullable ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        return new AEItemKey(stack.copyWithCount(1));
    }

    /** Key of the item without components; null for air. */
    @Nullable
    public static AEItemKey of(@Nullable ItemLike item) {
        if (item == null) {
            return null;
        }
        return of(new ItemStack(item));
    }

    public Item getItem() {
        return stack.getItem();
    }

    public boolean is(Item item) {
        return stack.getItem() == item;
    }

    @Override
    public ItemStack wrapForDisplayOrFilter() {
        return toStack();
    }

    public ItemStack toStack() {
        return stack.copy();
    }

    public ItemStack toStack(int count) {
        return stack.copyWithCount(count);
    }

    @Override
    public AEKeyType getType() {
        return AEKeyType.items();
    }

    @Override
    public Identifier getId() {
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    @Override
    public AEKey dropSecondary() {
        return of(stack.getItem());
    }

    @Override
    public Object getPrimaryKey() {
        return stack.getItem();
    }

    @Override
    protected Component computeDisplayName() {
        return stack.getHoverName();
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o instanceof AEItemKey other && hash == other.hash
                && ItemStack.isSameItemSameComponents(stack, other.stack));
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public String toString() {
        return "AEItemKey{" + getId() + "}";
    }
}
