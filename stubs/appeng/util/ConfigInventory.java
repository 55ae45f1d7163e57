// Stand-in for AE2's ConfigInventory: filter slots holding generic stacks of allowed key types.
package appeng.util;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

public class ConfigInventory {
    private final GenericStack[] stacks;
    @Nullable
    private final Set<AEKeyType> allowedTypes;
    @Nullable
    private final Runnable listener;

    /** allowedTypes null = every key type. */
    public ConfigInventory(int size, @Nullable Set<AEKeyType> allowedTypes, @Nullable Runnable listener) {
        this.stacks = new GenericStack[size];
        this.allowedTypes = allowedTypes;
        this.listener = listener;
    }

    public int size() {
        return stacks.length;
    }

    @Nullable
    public GenericStack getStack(int slot) {
        return stacks[slot];
    }

    public boolean isSupportedType(AEKey key) {
        return allowedTypes == null || allowedTypes.contains(key.getType());
    }

    /** Stacks of a key type this inventory does not allow are dropped (the slot is cleared). */
    public void setStack(int slot, @Nullable GenericStack stack) {
        if (stack != null && !isSupportedType(stack.what())) {
            stack = null;
        }
        stacks[slot] = stack;
        if (listener != null) {
            listener.run();
        }
    }

    /** Loads without calling the listener. */
    protected void loadStack(int slot, @Nullable GenericStack stack) {
        stacks[slot] = stack != null && isSupportedType(stack.what()) ? stack : null;
    }

    /** The keys in the slots. */
    public Set<AEKey> keySet() {
        Set<AEKey> keys = new LinkedHashSet<>();
        for (GenericStack s : stacks) {
            if (s != null) {
                keys.add(s.what());
            }
        }
        return keys;
    }

    public boolean isEmpty() {
        for (GenericStack s : stacks) {
            if (s != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return Arrays.toString(stacks);
    }
}
