/*
 * Acts as an endless matter source and sink for AE2: any ReplicationMatterKey is accepted and
 * supplied in full, and every other key is refused. It stores nothing, so the contents it reports
 * are read from Replication's matter type registry each time they are asked for.
 */
package net.galtatec.repae2bridge.ae2.cells;

import appeng.api.config.Actionable;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.cells.CellState;
import appeng.api.storage.cells.StorageCell;

import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.MatterType;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.galtatec.repae2bridge.ae2.ReplicationMatterKey;

final class MatterCreativeCellInventory implements StorageCell {

    private final ItemStack stack;

    MatterCreativeCellInventory(ItemStack stack) {
        this.stack = stack;
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        // The result ignores mode, so a simulated insert and a real insert of 500 matter both
        // report 500. Non-matter keys get 0, which means nothing was taken.
        return what instanceof ReplicationMatterKey ? amount : 0;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        return what instanceof ReplicationMatterKey ? amount : 0;
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        // While the registry does not exist yet, the cell reports no contents.
        if (ReplicationRegistry.MATTER_TYPES_REGISTRY == null) {
            return;
        }
        for (var type : ReplicationRegistry.MATTER_TYPES_REGISTRY) {
            // MatterType.EMPTY is skipped so it is not listed as an available resource. Every
            // other type is listed with Integer.MAX_VALUE as its amount.
            if (type != null && !type.equals(MatterType.EMPTY)) {
                var key = ReplicationMatterKey.of(type);
                if (key != null) {
                    out.add(key, Integer.MAX_VALUE);
                }
            }
        }
    }

    @Override
    public boolean isPreferredStorageFor(AEKey input, IActionSource source) {
        return input instanceof ReplicationMatterKey;
    }

    @Override
    public CellState getStatus() {
        // The status is fixed and does not depend on what has been inserted or extracted.
        return CellState.TYPES_FULL;
    }

    @Override
    public double getIdleDrain() {
        return 0;
    }

    @Override
    public Component getDescription() {
        return stack.getHoverName();
    }

    /**
     * There is no state to write back, since the inventory keeps only its reference to the stack.
     */
    @Override
    public void persist() {
    }
}
