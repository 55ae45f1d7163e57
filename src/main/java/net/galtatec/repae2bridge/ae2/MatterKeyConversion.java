/*
 * Maps items that Replication treats as matter to ReplicationMatterKey values, so AE2 keys, AE2
 * stacks and item stacks of matter are handled as matter rather than as items. Finding an item's
 * matter type is left to MatterTypeUtil, and the other conversion methods build on toMatterKey.
 */
package net.galtatec.repae2bridge.ae2;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import com.buuz135.replication.api.IMatterType;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.galtatec.repae2bridge.util.MatterTypeUtil;

import org.jetbrains.annotations.Nullable;

/**
 * Converts matter items ({@link net.minecraft.world.item.Item}) to {@link ReplicationMatterKey}s.
 */
public final class MatterKeyConversion {

    private MatterKeyConversion() {}

    @Nullable
    public static IMatterType matterTypeOf(@Nullable Item item) {
        return MatterTypeUtil.getMatterTypeFromItem(item);
    }

    @Nullable
    public static ReplicationMatterKey toMatterKey(@Nullable Item item) {
        IMatterType mt = matterTypeOf(item);
        // An item with no matter type gives null rather than a key.
        return mt == null ? null : ReplicationMatterKey.of(mt);
    }

    /**
     * If the key is an {@link appeng.api.stacks.AEItemKey} whose item is one of the matter items, returns {@link ReplicationMatterKey}; otherwise returns the same key.
     */
    @Nullable
    public static AEKey convert(@Nullable AEKey key) {
        // Keys that are already converted pass through unchanged. A null key fails both instanceof
        // checks and comes back as null.
        if (key instanceof ReplicationMatterKey) {
            return key;
        }
        if (key instanceof AEItemKey itemKey) {
            ReplicationMatterKey mk = toMatterKey(itemKey.getItem());
            // Item keys for non-matter items fall back to the original key, so callers can pass
            // any key and only matter items change.
            return mk != null ? mk : key;
        }
        return key;
    }

    @Nullable
    public static GenericStack convert(@Nullable GenericStack stack) {
        if (stack == null) {
            return null;
        }
        AEKey k = convert(stack.what());
        // When the key did not change, the original stack is reused and no copy is made. Otherwise
        // the amount moves across to a new stack with the matter key.
        if (k == null || k == stack.what()) {
            return stack;
        }
        return new GenericStack(k, stack.amount());
    }

    @Nullable
    public static GenericStack fromMatterItemStack(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        ReplicationMatterKey key = toMatterKey(stack.getItem());
        if (key == null) {
            return null;
        }
        // For example, a stack of 16 matter items becomes a GenericStack of that item's matter key
        // with amount 16.
        return new GenericStack(key, Math.max(1, stack.getCount()));
    }
}
