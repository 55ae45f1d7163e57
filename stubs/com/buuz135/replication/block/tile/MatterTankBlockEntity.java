// Stand-in for Replication's MatterTankBlockEntity: one tank of 256000 matter.
package com.buuz135.replication.block.tile;

import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.matter_fluid.MatterTank;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class MatterTankBlockEntity extends BaseMatterTankBlockEntity<MatterTankBlockEntity> {

    public static final double CAPACITY = 256_000;

    public MatterTankBlockEntity(BlockPos pos, BlockState state) {
        super(ReplicationRegistry.Blocks.MATTER_TANK.getTileType(), pos, state, new MatterTank(CAPACITY));
        ((MatterTank) getTanks().get(0)).setOnChange(this::setChanged);
    }
}
