package net.galtatec.repae2bridge.ae2.cells;

import appeng.api.config.Actionable;
import appeng.api.ids.AEComponents;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.cells.CellState;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.galtatec.repae2bridge.ae2.MatterKeyType;
import net.galtatec.repae2bridge.ae2.ReplicationMatterKey;
import net.galtatec.repae2bridge.item.MatterStorageCell;

import org.jetbrains.annotations.Nullable;

/**
 * Matter cell contents, kept on the cell stack as a list of matter stacks. Every stored type costs
 * {@code bytesPerType} bytes and every {@code amountPerByte} units of matter one more byte, so a
 * 1k cell (128 bytes, 1 byte per type) holding one type takes up to 127 * 8 = 1016 units. The
 * type cap is the cell's {@code getTotalTypes}, which follows the config. Matter keys carry no
 * extra data, so fuzzy mode changes nothing and the partition is an exact list.
 */
final class MatterCellInventory implements StorageCell {

    private final MatterStorageCell cellType;
    private final ItemStack stack;
    @Nullable
    private final ISaveProvider container;
    private final Set<AEKey> partition;
    /**
     * Read from the stack on first use, so a cell that is only looked at never decodes its list.
     */
    @Nullable
    private Map<ReplicationMatterKey, Long> storedAmounts;
    private long storedAmount;
    private boolean isPersisted = true;

    MatterCellInventory(MatterStorageCell cellType, ItemStack stack, @Nullable ISaveProvider container) {
        this.cellType = cellType;
        this.stack = stack;
        this.container = container;
        this.partition = new LinkedHashSet<>(cellType.getConfigInventory(stack).keySet());
    }

    private Map<ReplicationMatterKey, Long> getCellItems() {
        if (storedAmounts == null) {
            storedAmounts = new LinkedHashMap<>();
            storedAmount = 0L;
            // Entries with other key types or no amount are dropped on load.
            for (GenericStack saved : stack.getOrDefault(AEComponents.STORAGE_CELL_INV, List.<GenericStack>of())) {
                if (saved != null && saved.what() instanceof ReplicationMatterKey key && saved.amount() > 0L) {
                    storedAmounts.merge(key, saved.amount(), Long::sum);
                    storedAmount += saved.amount();
                }
            }
        }
        return storedAmounts;
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        if (amount <= 0L || !(what instanceof ReplicationMatterKey key)) {
            return 0L;
        }
        // With a partition set, only the listed keys are accepted.
        if (!partition.isEmpty() && !partition.contains(key)) {
            return 0L;
        }
        Map<ReplicationMatterKey, Long> items = getCellItems();
        long current = items.getOrDefault(key, 0L);
        boolean newType = current <= 0L;
        if (newType && items.size() >= getTotalTypes()) {
            return 0L;
        }
        long accepted = Math.min(amount, getRemainingAmount(newType));
        if (accepted <= 0L) {
            return 0L;
        }
        if (mode == Actionable.MODULATE) {
            items.put(key, current + accepted);
            storedAmount += accepted;
            saveChanges();
        }
        return accepted;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        if (amount <= 0L || !(what instanceof ReplicationMatterKey key)) {
            return 0L;
        }
        Map<ReplicationMatterKey, Long> items = getCellItems();
        long current = items.getOrDefault(key, 0L);
        if (current <= 0L) {
            return 0L;
        }
        long taken = Math.min(amount, current);
        if (mode == Actionable.MODULATE) {
            // A type drained to zero is removed, which frees its bytes and its type slot.
            if (taken >= current) {
                items.remove(key);
            } else {
                items.put(key, current - taken);
            }
            storedAmount -= taken;
            saveChanges();
        }
        return taken;
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        for (Map.Entry<ReplicationMatterKey, Long> e : getCellItems().entrySet()) {
            out.add(e.getKey(), e.getValue());
        }
    }

    /**
     * Keys named in the partition, and keys the cell already holds, are preferred.
     */
    @Override
    public boolean isPreferredStorageFor(AEKey input, IActionSource source) {
        return input instanceof ReplicationMatterKey key
                && (partition.contains(key) || getCellItems().containsKey(key));
    }

    /**
     * EMPTY with nothing stored, NOT_EMPTY while another type still fits, TYPES_FULL while only the
     * stored types can grow, and FULL when no byte is left.
     */
    @Override
    public CellState getStatus() {
        Map<ReplicationMatterKey, Long> items = getCellItems();
        if (items.isEmpty()) {
            return CellState.EMPTY;
        }
        if (items.size() < getTotalTypes() && getRemainingAmount(true) > 0L) {
            return CellState.NOT_EMPTY;
        }
        if (getRemainingAmount(false) > 0L) {
            return CellState.TYPES_FULL;
        }
        return CellState.FULL;
    }

    @Override
    public double getIdleDrain() {
        return cellType.getIdleDrain();
    }

    @Override
    public Component getDescription() {
        return stack.getHoverName();
    }

    /**
     * Writes the contents back to the stack; an empty cell carries no list at all.
     */
    @Override
    public void persist() {
        if (isPersisted) {
            return;
        }
        List<GenericStack> out = getStoredStacks();
        if (out.isEmpty()) {
            stack.remove(AEComponents.STORAGE_CELL_INV);
        } else {
            stack.set(AEComponents.STORAGE_CELL_INV, out);
        }
        isPersisted = true;
    }

    /**
     * Inside a drive or chest the host saves later; a loose stack is written at once.
     */
    private void saveChanges() {
        isPersisted = false;
        if (container != null) {
            container.saveChanges();
        } else {
            persist();
        }
    }

    /**
     * Units that still fit once the stored types, plus one more when {@code withNewType}, have
     * taken their bytes.
     */
    private long getRemainingAmount(boolean withNewType) {
        long types = getCellItems().size() + (withNewType ? 1L : 0L);
        long freeBytes = (long) getTotalBytes() - types * cellType.getBytesPerType(stack);
        if (freeBytes <= 0L) {
            return 0L;
        }
        return Math.max(0L, freeBytes * MatterKeyType.INSTANCE.getAmountPerByte() - storedAmount);
    }

    List<GenericStack> getStoredStacks() {
        List<GenericStack> out = new ArrayList<>();
        for (Map.Entry<ReplicationMatterKey, Long> e : getCellItems().entrySet()) {
            out.add(new GenericStack(e.getKey(), e.getValue()));
        }
        return out;
    }

    int getTotalBytes() {
        return cellType.getBytes(stack);
    }

    /**
     * Type bytes plus the amount bytes, rounded up. Example: 2 types and 20 units at 8 units per
     * byte use 2 + 3 = 5 bytes.
     */
    long getUsedBytes() {
        Map<ReplicationMatterKey, Long> items = getCellItems();
        long perByte = MatterKeyType.INSTANCE.getAmountPerByte();
        return (long) items.size() * cellType.getBytesPerType(stack) + (storedAmount + perByte - 1L) / perByte;
    }

    int getStoredTypes() {
        return getCellItems().size();
    }

    int getTotalTypes() {
        return cellType.getTotalTypes(stack);
    }

    boolean isPartitioned() {
        return !partition.isEmpty();
    }
}
