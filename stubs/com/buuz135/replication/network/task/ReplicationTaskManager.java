// Stand-in for Replication's ReplicationTaskManager: a network's pending replication tasks, by task uuid string.
package com.buuz135.replication.network.task;

import com.buuz135.replication.api.task.IReplicationTask;
import com.buuz135.replication.network.MatterNetwork;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;

public class ReplicationTaskManager {

    private final Map<String, IReplicationTask> pendingTasks = new LinkedHashMap<>();

    /** The live map of pending tasks (key: task uuid as a string). */
    public Map<String, IReplicationTask> getPendingTasks() {
        return pendingTasks;
    }

    /**
     * The first pending task that takes the worker at pos; MULTIPLE tasks share the network's replicators evenly
     * (SINGLE tasks keep one each).
     */
    public IReplicationTask findTaskForReplicator(BlockPos pos, MatterNetwork matterNetwork) {
        int multiple = 0;
        for (IReplicationTask task : pendingTasks.values()) {
            if (task.getMode() == IReplicationTask.Mode.MULTIPLE) multiple++;
        }
        int workers = matterNetwork.getReplicators().size() - (pendingTasks.size() - multiple);
        int perTask = Math.max(1, (int) Math.ceil(workers / (double) Math.max(1, multiple)));
        for (IReplicationTask task : pendingTasks.values()) {
            if (task.canAcceptReplicator(pos, perTask)) {
                return task;
            }
        }
        return null;
    }
}
