// Stand-in for Replication's ReplicatorBlockEntity: a network member counted as a replicator (it does no work here).
package com.buuz135.replication.block.tile;

import com.buuz135.replication.ReplicationRegistry;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class ReplicatorBlockEntity extends NetworkBlockEntity {

    public ReplicatorBlockEntity(BlockPos pos, BlockState state) {
        super(ReplicationRegistry.Blocks.REPLICATOR.getTileType(), pos, state);
    }
}
