/*
 * Block for the matter assembler. It declares a POWERED state that starts false and creates a
 * MatterAssemblerBlockEntity. It forwards placement, clicks and server ticks to that entity. Every
 * forward first checks, with instanceof, that the block entity at the position really is an
 * assembler, so a missing or different entity is silently ignored.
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
import net.minecraft.world.phys.BlockHitResult;
import net.galtatec.repae2bridge.block.entity.MatterAssemblerBlockEntity;

import org.jetbrains.annotations.Nullable;

public class MatterAssemblerBlock extends Block implements EntityBlock {

    public static final MapCodec<MatterAssemblerBlock> CODEC = simpleCodec(MatterAssemblerBlock::new);

    /**
     * True while the AE2 node is online; the block entity keeps it in step.
     */
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");

    public MatterAssemblerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New blocks start unpowered until the block entity finds its node online and updates the
        // state.
        registerDefaultState(stateDefinition.any().setValue(POWERED, false));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The property must be declared here; otherwise setValue in the constructor would throw,
        // because the state definition would not contain it.
        builder.add(POWERED);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // The parent runs first. The block entity already exists when setPlacedBy is called, so
        // the lookup below can find it.
        super.setPlacedBy(level, pos, state, placer, stack);
        // The AE2 node owner is set on the server only, and only when a player placed the block.
        if (!level.isClientSide() && placer instanceof Player player
                && level.getBlockEntity(pos) instanceof MatterAssemblerBlockEntity assembler) {
            assembler.getMainNode().setOwningPlayer(player);
        }
    }

    /**
     * The menu opens on the server; the click is consumed on both sides.
     */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MatterAssemblerBlockEntity assembler) {
            // The block entity decides which menu to open and for whom.
            assembler.openGui(player);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MatterAssemblerBlockEntity(pos, state);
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
        // The ticker is generic over the block entity type, so the lambda checks the entity's type
        // before calling the static serverTick and skips anything else.
        return (tickLevel, tickPos, tickState, blockEntity) -> {
            if (blockEntity instanceof MatterAssemblerBlockEntity assembler) {
                MatterAssemblerBlockEntity.serverTick(tickLevel, tickPos, tickState, assembler);
            }
        };
    }
}
