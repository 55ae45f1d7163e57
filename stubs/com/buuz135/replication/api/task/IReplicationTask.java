// Stand-in for Replication's IReplicationTask: an order to replicate an item some times, worked by replicators.
package com.buuz135.replication.api.task;

import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.network.MatterNetwork;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public interface IReplicationTask {

    UUID getUuid();

    ItemStack getReplicatingStack();

    int getTotalAmount();

    int getCurrentAmount();

    Mode getMode();

    /** Where the task came from; finished items go there. */
    BlockPos getSource();

    /** Worker positions (BlockPos.asLong) working on this task. */
    List<Long> getReplicatorsOnTask();

    /** Matter reserved for one unit, by worker position (BlockPos.asLong). */
    Map<Long, List<MatterStack>> getStoredMatterStack();

    boolean canAcceptReplicator(BlockPos pos, int maxReplicators);

    void acceptReplicator(BlockPos pos);

    /** Reserves (drains) the matter of one unit for the worker at pos from the network's holders, all or nothing. */
    void storeMatterStacksFor(Level level, BlockPos pos, MatterNetwork network);

    /** One unit done by the worker at pos: its reservation and place are released; the task leaves the network when done. */
    void finalizeReplication(Level level, BlockPos pos, MatterNetwork network);

    enum Mode {
        SINGLE,
        MULTIPLE
    }
}
