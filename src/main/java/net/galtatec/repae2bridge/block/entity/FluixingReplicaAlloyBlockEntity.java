/*
 * Block entity with no behaviour of its own, bound to the FLUIXING_REPLICA_ALLOY_BLOCK_BE type
 * registered in ModBlockEntities.
 */
package net.galtatec.repae2bridge.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class FluixingReplicaAlloyBlockEntity extends BlockEntity {

    public FluixingReplicaAlloyBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.FLUIXING_REPLICA_ALLOY_BLOCK_BE.get(), pos, state);
    }
}
