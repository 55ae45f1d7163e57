// Stand-in for AE2's StorageCells: the registered cell handlers and the lookup of a cell's inventory.
package appeng.api.storage;

import appeng.api.storage.cells.ICellHandler;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class StorageCells {
    private static final List<ICellHandler> HANDLERS = new ArrayList<>();

    private StorageCells() {
    }

    public static synchronized void addCellHandler(ICellHandler handler) {
        if (!HANDLERS.contains(handler)) {
            HANDLERS.add(handler);
        }
    }

    public static synchronized boolean isCellHandled(ItemStack stack) {
        return getHandler(stack) != null;
    }

    @Nullable
    public static synchronized ICellHandler getHandler(ItemStack stack) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        for (ICellHandler h : HANDLERS) {
            if (h.isCell(stack)) {
                return h;
            }
        }
        return null;
    }

    /** The first non-null inventory a handler gives for the stack. */
    @Nullable
    public static synchronized StorageCell getCellInventory(ItemStack stack, @Nullable ISaveProvider host) {
        if (stack == null || stack.isEmpty()) {
            return null;
        }
        for (ICellHandler h : HANDLERS) {
            StorageCell cell = h.getCellInventory(stack, host);
            if (cell != null) {
                return cell;
            }
        }
        return null;
    }
}
