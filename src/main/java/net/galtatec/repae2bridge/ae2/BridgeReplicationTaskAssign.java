/*
 * Matches pending replication tasks of a matter network to idle workers registered as machines on
 * an AE2 grid. One scan gathers online, formed chamber leaders and online matter assemblers,
 * noting which are idle. A per-task worker budget is then computed from all counted workers.
 * Chambers are served before assemblers, and assemblers are tried in descending priority. Each
 * worker takes the first pending task that accepts it under the budget, and a claim is undone if
 * the task could not store matter for that worker.
 */
package net.galtatec.repae2bridge.ae2;

import appeng.api.networking.IGrid;

import com.buuz135.replication.api.task.IReplicationTask;
import com.buuz135.replication.network.MatterNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.galtatec.repae2bridge.block.entity.MatterAssemblerBlockEntity;
import net.galtatec.repae2bridge.block.entity.ReplicationUnitBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Assigns pending {@link IReplicationTask}s of a {@link MatterNetwork} to idle workers found on the
 * bridge's AE2 grid.
 */
public final class BridgeReplicationTaskAssign {

    private BridgeReplicationTaskAssign() {
    }

    /**
     * Hands pending tasks to idle, online chamber leaders and idle, online matter assemblers of {@code grid}.
     * Does nothing on the client or when any argument is missing.
     */
    public static void assign(@Nullable MatterNetwork network, @Nullable IGrid grid,
                              @Nullable Level level, @Nullable BlockPos bridgeProxyPos) {
        if (network == null || grid == null || level == null || level.isClientSide()
                || bridgeProxyPos == null) {
            return;
        }
        // Workers are collected from the AE2 grid.
        List<ReplicationUnitBlockEntity> idleChambers = new ArrayList<>();
        // Counts every online leader, busy or not, because the budget covers all workers and not
        // only idle ones.
        int onlineChamberLeaders = 0;
        for (ReplicationUnitBlockEntity chamber : grid.getMachines(ReplicationUnitBlockEntity.class)) {
            if (chamber == null || !chamber.isFormed()) {
                continue;
            }
            // Only the leader of a formed chamber counts, so a whole chamber is one worker.
            if (!chamber.isChamberLeader()) {
                continue;
            }
            if (!chamber.getMainNode().isOnline()) {
                continue;
            }
            onlineChamberLeaders++;
            if (chamber.isIdle()) {
                idleChambers.add(chamber);
            }
        }

        List<MatterAssemblerBlockEntity> onlineAssemblers = new ArrayList<>();
        List<MatterAssemblerBlockEntity> idle = new ArrayList<>();
        for (MatterAssemblerBlockEntity assembler : grid.getMachines(MatterAssemblerBlockEntity.class)) {
            if (assembler == null) {
                continue;
            }
            if (!assembler.getMainNode().isOnline()) {
                continue;
            }
            onlineAssemblers.add(assembler);
            if (assembler.isIdle()) {
                idle.add(assembler);
            }
        }
        // Returns before the budget and task scans when no worker could take a job.
        if (idle.isEmpty() && idleChambers.isEmpty()) {
            return;
        }
        // Highest priority first, so when tasks run out the preferred assemblers have already
        // claimed theirs.
        idle.sort((a, b) -> Integer.compare(b.getPriority(), a.getPriority()));

        int maxWorkersPerMultipleTask = computeBudget(network,
                onlineAssemblers.size() + onlineChamberLeaders);

        // Chambers first; each takes an even share of what is left of its task among the remaining idle chambers.
        Map<String, Integer> chamberClaimed = new HashMap<>();
        for (int ci = 0; ci < idleChambers.size(); ci++) {
            ReplicationUnitBlockEntity chamber = idleChambers.get(ci);
            IReplicationTask task = findTask(network, chamber.getBlockPos(), maxWorkersPerMultipleTask);
            if (task == null) {
                continue;
            }
            var preview = task.getReplicatingStack();
            if (preview == null || preview.isEmpty()) {
                continue;
            }
            // Amounts handed to chambers earlier in this call are tracked by task UUID and
            // subtracted, so later chambers split only what is left.
            String keyId = task.getUuid().toString();
            int total = task.getTotalAmount();
            int current = task.getCurrentAmount();
            int queuedExtra = chamberClaimed.getOrDefault(keyId, 0);
            int remaining = total - current - queuedExtra;
            if (remaining <= 0) {
                continue;
            }
            int idleLeft = idleChambers.size() - ci;
            // Ceiling division over the chambers still to be served, never below 1: for one task
            // with 10 remaining and 3 idle chambers left this gives 4, then 6 over 2 gives 3, then
            // 3 over 1 gives 3.
            int perChamber = Math.max(1, (remaining + idleLeft - 1) / idleLeft);
            if (chamber.tryStartJob(preview, perChamber, bridgeProxyPos, task.getUuid())) {
                // Recorded before the matter check so the rollback below can subtract the same
                // share.
                chamberClaimed.merge(keyId, perChamber, Integer::sum);
                task.acceptReplicator(chamber.getBlockPos());
                task.storeMatterStacksFor(level, chamber.getBlockPos(), network);
                // Roll back when no matter could be reserved for this worker.
                if (!task.getStoredMatterStack().containsKey(chamber.getBlockPos().asLong())) {
                    // The rollback drops the worker from the task, returns its share to the count
                    // and then aborts the started job.
                    task.getReplicatorsOnTask().remove(chamber.getBlockPos().asLong());
                    chamberClaimed.merge(keyId, -perChamber, Integer::sum);
                    chamber.abortJob();
                }
            }
        }

        for (MatterAssemblerBlockEntity assembler : idle) {
            IReplicationTask task = findTask(network, assembler.getBlockPos(), maxWorkersPerMultipleTask);
            if (task == null) {
                continue;
            }
            var preview = task.getReplicatingStack();
            if (preview == null || preview.isEmpty()) {
                continue;
            }
            // Assemblers always take one unit per job, so no share is computed or tracked for
            // them.
            if (assembler.tryStartJob(preview, 1, bridgeProxyPos, task.getUuid())) {
                task.acceptReplicator(assembler.getBlockPos());
                task.storeMatterStacksFor(level, assembler.getBlockPos(), network);
                if (!task.getStoredMatterStack().containsKey(assembler.getBlockPos().asLong())) {
                    task.getReplicatorsOnTask().remove(assembler.getBlockPos().asLong());
                    assembler.abortJob();
                }
            }
        }
    }

    /**
     * Balanced budget: spread worker slots across every MULTIPLE task, reserving slots for SINGLE tasks.
     * Workers are the network's replicators plus the given count of online grid workers.
     */
    private static int computeBudget(MatterNetwork network, int onlineGridWorkers) {
        int workers = network.getReplicators().size();
        workers += Math.max(0, onlineGridWorkers);

        long multipleTasks = 0L;
        for (IReplicationTask t : network.getTaskManager().getPendingTasks().values()) {
            if (t.getMode() == IReplicationTask.Mode.MULTIPLE) {
                multipleTasks += 1L;
            }
        }
        long reservedForSingle = network.getTaskManager().getPendingTasks().size() - multipleTasks;
        // One slot is held back per non-MULTIPLE pending task. Example: 4 replicators and 6 grid
        // workers give 10; with 5 pending tasks, 2 of them MULTIPLE, 10 - 3 leaves 7, and ceil(7 /
        // 2) gives 4 workers per MULTIPLE task.
        workers -= (int) reservedForSingle;
        // With no MULTIPLE task the divisor becomes 1, so the budget is the leftover worker count,
        // floored at 1 below.
        if (multipleTasks == 0) {
            multipleTasks = 1;
        }
        return Math.max(1, (int) Math.ceil(workers / (double) multipleTasks));
    }

    @Nullable
    private static IReplicationTask findTask(MatterNetwork network, BlockPos workerPos,
                                             int maxWorkersPerMultipleTask) {
        // The iteration order of the pending map decides which task a worker gets; the first task
        // that accepts it wins.
        for (IReplicationTask task : network.getTaskManager().getPendingTasks().values()) {
            if (task.canAcceptReplicator(workerPos, maxWorkersPerMultipleTask)) {
                return task;
            }
        }
        return null;
    }
}
