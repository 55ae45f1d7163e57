/*
 * Splits AE2-requested item counts among Replication Chamber Worker leaders and Matter Assemblers
 * on one grid, starting jobs on ready machines or extending jobs this bridge already runs for the
 * same item. feedAll walks a map of pending counts, calls feedItem for each and writes back what
 * could not be placed. A caller-owned AtomicInteger cursor persists across calls, so small batches
 * rotate between machines instead of always hitting the first.
 */
package net.galtatec.repae2bridge.ae2;

import appeng.api.networking.IGrid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.galtatec.repae2bridge.block.entity.MatterAssemblerBlockEntity;
import net.galtatec.repae2bridge.block.entity.ReplicationUnitBlockEntity;

import org.jetbrains.annotations.Nullable;

/** Feeds AE2 materials to idle Replication Chamber Worker leaders and Matter Assemblers. */
public final class BridgeAe2WorkerFeed {

    private BridgeAe2WorkerFeed() {
    }

    /**
     * Only chambers passing qualifiesForAe2Bypass are counted, so feedItem assigns nothing, even
     * to online assemblers, when no chamber qualifies.
     */
    public static boolean hasOnlineWorker(@Nullable IGrid grid) {
        if (grid == null) {
            return false;
        }
        int chamberLeaders = 0;
        for (ReplicationUnitBlockEntity chamber : grid.getMachines(ReplicationUnitBlockEntity.class)) {
            if (chamber != null && chamber.qualifiesForAe2Bypass()) {
                chamberLeaders++;
            }
        }
        return chamberLeaders > 0;
    }

    /**
     * Assigns {@code count} units to Replication Chamber Worker leaders and Matter Assemblers.
     * With fewer units than workers, units go out one at a time round-robin via {@code feedCursor};
     * otherwise the count is split evenly across workers.
     *
     * @return unassigned remainder (0 = all {@code count} reserved)
     */
    public static int feedItem(
            @Nullable IGrid grid,
            BlockPos bridgePos,
            ItemStack patternStack,
            int count,
            AtomicInteger feedCursor
    ) {
        // Any missing input or a non-positive count leaves the whole count unassigned.
        if (grid == null || bridgePos == null || patternStack == null || patternStack.isEmpty() || count <= 0) {
            return count;
        }
        Item item = patternStack.getItem();
        if (!hasOnlineWorker(grid)) {
            return count;
        }

        // A chamber is eligible when it is ready for a new job, or when it is busy on a job with
        // no replication task id, from this bridge and for the same item, which can be extended.
        List<ReplicationUnitBlockEntity> chamberWorkers = new ArrayList<>();
        for (ReplicationUnitBlockEntity chamber : grid.getMachines(ReplicationUnitBlockEntity.class)) {
            if (chamber == null || !chamber.qualifiesForAe2Bypass()) {
                continue;
            }
            if (chamber.isChamberWorkerReady()) {
                chamberWorkers.add(chamber);
            } else if (!chamber.isIdle()
                    && chamber.getReplicationTaskId() == null
                    && bridgePos.equals(chamber.getBridgePos())
                    && chamber.getCraftingStack().getItem().equals(item)) {
                chamberWorkers.add(chamber);
            }
        }

        // Assemblers follow the same rule, but they must have an online main node, and isIdle
        // takes the place of the worker-ready check.
        List<MatterAssemblerBlockEntity> assemblers = new ArrayList<>();
        for (MatterAssemblerBlockEntity assembler : grid.getMachines(MatterAssemblerBlockEntity.class)) {
            if (assembler == null || !assembler.getMainNode().isOnline()) {
                continue;
            }
            if (assembler.isIdle()) {
                assemblers.add(assembler);
            } else if (assembler.getReplicationTaskId() == null
                    && bridgePos.equals(assembler.getBridgePos())
                    && assembler.getCraftingStack().getItem().equals(item)) {
                assemblers.add(assembler);
            }
        }

        int totalWorkers = chamberWorkers.size() + assemblers.size();
        if (totalWorkers == 0) {
            return count;
        }

        int remaining = count;

        // With fewer units than workers, each pass hands out one unit at the cursor's slot, with
        // chamber slots first and then assemblers. Example: 2 units, 2 chambers and 1 assembler,
        // cursor at 7, gives slot 1 (the second chamber) and then slot 2 (the first assembler).
        if (remaining < totalWorkers) {
            while (remaining > 0) {
                int slice = 1;
                // floorMod keeps the slot in range even after the cursor wraps past
                // Integer.MAX_VALUE into negative values.
                int slot = Math.floorMod(feedCursor.getAndIncrement(), totalWorkers);
                boolean ok;
                if (slot < chamberWorkers.size()) {
                    ok = assignChamber(chamberWorkers.get(slot), patternStack, slice, bridgePos);
                } else {
                    ok = assignAssembler(assemblers.get(slot - chamberWorkers.size()), patternStack, slice, bridgePos);
                }
                if (ok) {
                    remaining -= slice;
                    continue;
                }
                // If the worker at the cursor refuses, the unit goes to the first chamber, or
                // failing that the first assembler, that accepts it; this fallback scan does not
                // move the cursor.
                boolean progressed = false;
                for (ReplicationUnitBlockEntity chamber : chamberWorkers) {
                    if (assignChamber(chamber, patternStack, slice, bridgePos)) {
                        remaining -= slice;
                        progressed = true;
                        break;
                    }
                }
                if (!progressed) {
                    for (MatterAssemblerBlockEntity assembler : assemblers) {
                        if (assignAssembler(assembler, patternStack, slice, bridgePos)) {
                            remaining -= slice;
                            progressed = true;
                            break;
                        }
                    }
                }
                // No worker took the unit, so the loop stops and returns what is left.
                if (!progressed) {
                    return remaining;
                }
            }
            return remaining;
        }

        // With enough units for every worker, each worker gets the ceiling of remaining over the
        // workers still to visit, chambers first. Example: 10 units over 3 workers gives 4, 3, 3.
        // A refusing worker's share stays in remaining, so later workers absorb it through larger
        // slices.
        int slot = 0;
        for (ReplicationUnitBlockEntity chamber : chamberWorkers) {
            int workersLeft = totalWorkers - slot;
            int slice = (remaining + workersLeft - 1) / workersLeft;
            if (slice > 0 && assignChamber(chamber, patternStack, slice, bridgePos)) {
                remaining -= slice;
            }
            slot++;
            // The loop stops as soon as everything is placed, leaving later workers untouched.
            if (remaining <= 0) {
                return 0;
            }
        }
        for (MatterAssemblerBlockEntity assembler : assemblers) {
            int workersLeft = totalWorkers - slot;
            int slice = (remaining + workersLeft - 1) / workersLeft;
            if (slice > 0 && assignAssembler(assembler, patternStack, slice, bridgePos)) {
                remaining -= slice;
            }
            slot++;
            if (remaining <= 0) {
                return 0;
            }
        }
        return remaining;
    }

    /**
     * Feeds every pending item once via {@link #feedItem}; fully assigned or non-positive entries are removed,
     * others keep their unassigned remainder. The shared {@code feedCursor} carries over between items and calls.
     */
    public static void feedAll(
            @Nullable IGrid grid,
            BlockPos bridgePos,
            Map<Item, Integer> pending,
            Map<Item, ItemStack> patternByItem,
            AtomicInteger feedCursor
    ) {
        if (grid == null || pending == null || pending.isEmpty()) {
            return;
        }
        // Iterating a copy of the keys lets the loop remove or update entries of pending directly.
        List<Item> order = new ArrayList<>(pending.keySet());
        for (Item item : order) {
            Integer missing = pending.get(item);
            if (missing == null || missing <= 0) {
                pending.remove(item);
                continue;
            }
            // Without a stored pattern, a fresh one-item stack of the key is used as the pattern.
            ItemStack pattern = patternByItem != null ? patternByItem.get(item) : null;
            if (pattern == null || pattern.isEmpty()) {
                pattern = new ItemStack(item);
            }
            // feedItem returns the unplaced part, which replaces the pending count, or clears the
            // entry when it is zero.
            int remaining = feedItem(grid, bridgePos, pattern, missing, feedCursor);
            if (remaining <= 0) {
                pending.remove(item);
            } else {
                pending.put(item, remaining);
            }
        }
    }

    /**
     * A ready chamber starts a new job for slice units; a busy one has its existing job extended
     * instead.
     */
    private static boolean assignChamber(
            ReplicationUnitBlockEntity chamber,
            ItemStack patternStack,
            int slice,
            BlockPos bridgePos
    ) {
        if (chamber.isChamberWorkerReady()) {
            return chamber.tryStartJob(patternStack, slice, bridgePos, null);
        }
        int before = chamber.getRemainingCount();
        if (!chamber.extendAe2InternalJob(patternStack, slice, bridgePos)) {
            return false;
        }
        // The extension counts only if the chamber's remaining count did not drop below its value
        // before the call.
        return chamber.getRemainingCount() >= before;
    }

    /**
     * Mirrors assignChamber, using isIdle to choose between starting a job and extending one.
     */
    private static boolean assignAssembler(
            MatterAssemblerBlockEntity assembler,
            ItemStack patternStack,
            int slice,
            BlockPos bridgePos
    ) {
        if (assembler.isIdle()) {
            return assembler.tryStartJob(patternStack, slice, bridgePos, null);
        }
        int before = assembler.getRemainingCount();
        if (!assembler.extendAe2InternalJob(patternStack, slice, bridgePos)) {
            return false;
        }
        return assembler.getRemainingCount() >= before;
    }
}
