/*
 * Block for the matter foundry. It declares an ACTIVE state that starts false and creates a
 * MatterFoundryBlockEntity. It forwards placement, clicks, neighbour changes and server ticks to
 * that entity. Each forward runs only on the server and only after an instanceof check on the
 * block entity at the position. Placement by a player makes two calls: tryClaimOwner sets the
 * recipe owner, and setOwningPlayer sets the AE2 node owner.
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
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.redstone.Orientation;
import net.minecraft.world.phys.BlockHitResult;
import net.galtatec.repae2bridge.block.entity.MatterFoundryBlockEntity;

import org.jetbrains.annotations.Nullable;

public class MatterFoundryBlock extends Block implements EntityBlock {

    public static final MapCodec<MatterFoundryBlock> CODEC = simpleCodec(MatterFoundryBlock::new);

    /**
     * True while the foundry is working; the block entity keeps it in step.
     */
    public static final BooleanProperty ACTIVE = BooleanProperty.create("active");

    public MatterFoundryBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New foundries start inactive until the block entity reports work in progress.
        registerDefaultState(stateDefinition.any().setValue(ACTIVE, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Declaring ACTIVE here is what lets the constructor and the block entity set it; without
        // it, setValue throws.
        builder.add(ACTIVE);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // The placing player owns the AE2 node and is the owner used for recipe stage checks.
        if (!level.isClientSide() && placer instanceof Player player
                && level.getBlockEntity(pos) instanceof MatterFoundryBlockEntity foundry) {
            // Both owner calls follow every player placement. Placement by a non-player entity
            // sets neither, so the foundry then has no player owner.
            foundry.tryClaimOwner(player);
            foundry.getMainNode().setOwningPlayer(player);
        }
    }

    /**
     * The menu opens on the server; the click is consumed on both sides.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MatterFoundryBlockEntity foundry) {
            foundry.openGui(player);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * A changed neighbour may be a pipe that was placed or removed, so the foundry checks its
     * Replication network again.
     */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   @Nullable Orientation orientation, boolean movedByPiston) {
        // The parent handling runs before the foundry is asked to rescan.
        super.neighborChanged(state, level, pos, neighborBlock, orientation, movedByPiston);
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MatterFoundryBlockEntity foundry) {
            // Fires on every neighbour change on the server, whatever block changed, so the rescan
            // request must not be costly to repeat.
            foundry.requestNetworkRescan();
        }
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // The block entity created here is the one the capability registrations in RepAE2Bridge
        // expose as the item, energy and matter handlers.
        return new MatterFoundryBlockEntity(pos, state);
    }

    /**
     * Ticks on the server only; the client has nothing to run.
     */
    @Override
    @Nullable
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide()) {
            return null;
        }
        // Same pattern as the assembler. The generic ticker checks the entity's type before
        // calling the static serverTick and does nothing for any other entity.
        return (tickLevel, tickPos, tickState, blockEntity) -> {
            if (blockEntity instanceof MatterFoundryBlockEntity foundry) {
                MatterFoundryBlockEntity.serverTick(tickLevel, tickPos, tickState, foundry);
            }
        };
    }
}
