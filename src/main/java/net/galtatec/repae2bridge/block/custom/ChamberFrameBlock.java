/*
 * Defines a chamber frame block whose state records whether frames sit on both sides of it along
 * one axis, or along two or more axes. That column value is worked out again from the six
 * neighbours on placement and on every neighbour shape update. On the server, placing or removing
 * a frame asks ChamberStructure to notify nearby units. Placing one also makes its block entity
 * re-check its chamber link, and a placing player becomes the owner of the frame's AE2 node.
 */
package net.galtatec.repae2bridge.block.custom;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.galtatec.repae2bridge.block.chamber.ChamberStructure;
import net.galtatec.repae2bridge.block.entity.ChamberFrameBlockEntity;

import org.jetbrains.annotations.Nullable;

public class ChamberFrameBlock extends Block implements EntityBlock {

    public static final MapCodec<ChamberFrameBlock> CODEC = simpleCodec(ChamberFrameBlock::new);

    /**
     * Used only for rendering and state; its value is derived from neighbours each time, never set
     * by a player.
     */
    public static final EnumProperty<ChamberColumn> COLUMN = EnumProperty.create("column", ChamberColumn.class);

    public ChamberFrameBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(COLUMN, ChamberColumn.NONE));
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(COLUMN);
    }

    @Override
    public RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.setPlacedBy(level, pos, state, placer, stack);
        // Ownership is recorded only on the server and only when a player placed the block; other
        // placers leave the node without an owner.
        if (!level.isClientSide() && placer instanceof Player player
                && level.getBlockEntity(pos) instanceof ChamberFrameBlockEntity frame) {
            frame.setOwningPlayer(player);
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess tickAccess, BlockPos pos,
                                     Direction direction, BlockPos neighborPos, BlockState neighborState, RandomSource random) {
        // The direction and neighbour arguments are ignored because all six sides are re-read.
        // This keeps the column value current when adjacent frames come or go.
        return computeState(state, level, pos);
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        super.onPlace(state, level, pos, oldState, movedByPiston);
        // A freshly placed block gets no shape update for itself, so it works out its own state
        // here. setValue returns the same instance when the value is unchanged, so the reference
        // check skips a needless setBlock.
        BlockState computed = computeState(state, level, pos);
        if (computed != state) {
            level.setBlock(pos, computed, Block.UPDATE_ALL);
        }
        // Once the structure may have changed, units re-check their structure and this frame
        // decides whether it is inside a formed box.
        if (!level.isClientSide()) {
            ChamberStructure.notifyNearbyUnits(level, pos);
            if (level.getBlockEntity(pos) instanceof ChamberFrameBlockEntity frame) {
                frame.refreshChamberLink();
            }
        }
    }

    @Override
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
        // Runs on the server after the frame is removed, so nearby units can re-check a structure
        // that has just lost a frame.
        ChamberStructure.notifyNearbyUnits(level, pos);
        super.affectNeighborsAfterRemoval(state, level, pos, movedByPiston);
    }

    private BlockState computeState(BlockState state, LevelReader level, BlockPos pos) {
        boolean xPos = isFrame(level, pos.east());
        boolean xNeg = isFrame(level, pos.west());
        boolean yPos = isFrame(level, pos.above());
        boolean yNeg = isFrame(level, pos.below());
        boolean zPos = isFrame(level, pos.south());
        boolean zNeg = isFrame(level, pos.north());

        boolean xBoth = xPos && xNeg;
        boolean yBoth = yPos && yNeg;
        boolean zBoth = zPos && zNeg;

        ChamberColumn column = ChamberColumn.NONE;
        // Frames on both sides along two or more axes give INT. Otherwise the one axis with frames
        // on both sides is chosen, and NONE means no axis qualifies. Example: frames east, west,
        // above and below give xBoth and yBoth, so INT. Only above and below give Y. A frame only
        // to the east and above gives NONE.
        if ((xBoth && zBoth) || (xBoth && yBoth) || (yBoth && zBoth)) {
            column = ChamberColumn.INT;
        } else if (yBoth) {
            column = ChamberColumn.Y;
        } else if (xBoth) {
            column = ChamberColumn.X;
        } else if (zBoth) {
            column = ChamberColumn.Z;
        }

        return state.setValue(COLUMN, column);
    }

    private boolean isFrame(LevelReader level, BlockPos pos) {
        // Only the block type counts, not the neighbour's column value or block entity.
        return level.getBlockState(pos).getBlock() instanceof ChamberFrameBlock;
    }

    @Override
    @Nullable
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ChamberFrameBlockEntity(pos, state);
    }
}
