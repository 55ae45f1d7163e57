// Stand-in for AE2's CellConfig: a cell's 63 partition slots, saved on the cell stack.
package appeng.items.contents;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;
import appeng.util.ConfigInventory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import net.minecraft.world.item.ItemStack;

/**
 * Gives a cell's partition slots, loaded from the stack's component and written back to it after
 * each slot change.
 */
public final class CellConfig {
    public static final int SIZE = 63;

    private CellConfig() {
    }

    /** Slots for the given key types, read from and written to the stack's AEComponents.STORAGE_CELL_CONFIG_INV. */
    public static ConfigInventory create(Set<AEKeyType> keyTypes, ItemStack stack) {
        return new StackConfig(Set.copyOf(keyTypes), stack);
    }

    /** Slots for every key type. */
    public static ConfigInventory create(ItemStack stack) {
        return new StackConfig(null, stack);
    }

    private static final class StackConfig extends ConfigInventory {
        private StackConfig(Set<AEKeyType> keyTypes, ItemStack stack) {
            super(SIZE, keyTypes, () -> {
            });
            List<GenericStack> saved = stack.get(AEComponents.STORAGE_CELL_CONFIG_INV);
            if (saved != null) {
                for (int i = 0; i < Math.min(SIZE, saved.size()); i++) {
                    loadStack(i, saved.get(i));
                }
            }
            this.stack = stack;
        }

        private ItemStack stack;

        @Override
        public void setStack(int slot, GenericStack value) {
            super.setStack(slot, value);
            if (isEmpty()) {
                stack.set(AEComponents.STORAGE_CELL_CONFIG_INV, null);
                return;
            }
            List<GenericStack> list = new ArrayList<>(size());
            for (int i = 0; i < size(); i++) {
                list.add(getStack(i));
            }
            stack.set(AEComponents.STORAGE_CELL_CONFIG_INV, Collections.unmodifiableList(list));
        }
    }
}
