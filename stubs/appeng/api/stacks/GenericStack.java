// Stand-in for AE2's GenericStack: a key with an amount.
package appeng.api.stacks;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public record GenericStack(AEKey what, long amount) {
    public GenericStack {
        if (what == null) {
            throw new NullPointerException("what");
        }
    }

    /** Null for a null or empty stack; otherwise the item key with the stack's count. */
    @Nullable
    public static GenericStack fromItemStack(@Nullable ItemStack stack) {
        AEItemKey key = AEItemKey.of(stack);
        if (key == null) {
            return null;
        }
        return new GenericStack(key, stack.getCount());
    }
}
