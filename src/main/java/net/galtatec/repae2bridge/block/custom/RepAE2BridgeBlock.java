/*
 * Creates the bridge's block entity and forwards two player actions to it on the server: placement
 * records the placing player as owner of the entity's AE2 node, and a bare-hand use opens the
 * bridge menu. Each hook first checks that the entity at the position is a RepAE2BridgeBlockEntity
 * and does nothing otherwise.
 */
package net.galtatec.repae2bridge.block.custom;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.galtatec.repae2bridge.block.entity.RepAE2BridgeBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Block form of the bridge. Its block entity does the work through its AE2 node, which AE2 ticks,
 * so the block needs no ticker.
 */
public class RepAE2BridgeBlock extends Block implements EntityBlock {

    /**
     * Built from the properties-only constructor and returned by codec().
     */
    public static final MapCodec<RepAE2BridgeBlock> CODEC = simpleCodec(RepAE2BridgeBlock::new);

    public RepAE2BridgeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Non-player placers, the client side and any other entity at the position all leave the
        // node without an owner.
        if (!level.isClientSide() && placer instanceof Player player
                && level.getBlockEntity(pos) instanceof RepAE2BridgeBlockEntity bridge) {
            bridge.setOwningPlayer(player);
        }
    }

    /**
     * Opens the bridge menu on the server; the click is consumed on both sides.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof RepAE2BridgeBlockEntity bridge) {
            bridge.openGui(player);
        }
        // SUCCESS is returned even when no bridge entity is found, so the click never falls
        // through.
        return InteractionResult.SUCCESS;
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The constructor only configures the AE2 node; the node joins the world on the entity's
        // first tick.
        return new RepAE2BridgeBlockEntity(pos, state);
    }
}
