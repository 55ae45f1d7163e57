/*
 * Block whose only logic is to give every placed block a FluixingReplicaAlloyBlockEntity while
 * still rendering its normal baked model. There is no state and no ticker, and the codec rebuilds
 * the block from its properties alone.
 */
package net.galtatec.repae2bridge.block.custom;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.galtatec.repae2bridge.block.entity.FluixingReplicaAlloyBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Decorative storage block. Its block entity exists only so its renderer can draw the pulsing
 * overlay over the block model.
 */
public class FluixingReplicaAlloyBlock extends Block implements EntityBlock {

    public static final MapCodec<FluixingReplicaAlloyBlock> CODEC = simpleCodec(FluixingReplicaAlloyBlock::new);

    public FluixingReplicaAlloyBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        // MODEL keeps the block's own model drawn, so the overlay is drawn on top of it rather
        // than replacing it.
        return RenderShape.MODEL;
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // One new block entity per position. getTicker is not overridden, so the EntityBlock
        // default of no ticker applies.
        return new FluixingReplicaAlloyBlockEntity(pos, state);
    }
}
