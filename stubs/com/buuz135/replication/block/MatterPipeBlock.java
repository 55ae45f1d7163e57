// Stand-in for Replication's MatterPipeBlock: a pipe linking matter network members, connecting toward matter blocks.
package com.buuz135.replication.block;

import com.buuz135.replication.api.network.IMatterTanksSupplier;
import com.buuz135.replication.network.DefaultMatterNetworkElement;
import com.hrznstudio.titanium.block_network.NetworkManager;
import com.hrznstudio.titanium.block_network.element.NetworkElement;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.redstone.Orientation;

import org.jetbrains.annotations.Nullable;

public class MatterPipeBlock extends NetworkBlock {

    public MatterPipeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** Whether the pipe at pos connects in that direction: toward Replication blocks and matter tank suppliers. */
    protected boolean getConnectionType(Level world, BlockPos pos, Direction direction, BlockState state) {
        BlockPos other = pos.relative(direction);
        if (!world.isLoaded(other)) return false;
        if (world.getBlockState(other).getBlock() instanceof NetworkBlock) return true;
        return world.getBlockEntity(other) instanceof IMatterTanksSupplier;
    }

    /** A pipe links only in the directions it connects to. */
    @Override
    public NetworkElement createElement(Level level, BlockPos pos) {
        return new DefaultMatterNetworkElement(level, pos) {
            @Override
            public boolean canConnectFrom(Direction direction) {
                return getConnectionType(this.level, this.pos, direction, this.level.getBlockState(this.pos));
            }
        };
    }

    /** A neighbour change can open a connection to another network: the pipe then rejoins to merge them. */
    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock,
                                   @Nullable Orientation orientation, boolean movedByPiston) {
        super.neighborChanged(state, level, pos, neighborBlock, orientation, movedByPiston);
        if (level.isClientSide()) return;
        NetworkManager manager = NetworkManager.get(level);
        NetworkElement self = manager.getElement(pos);
        if (self == null) return;
        for (Direction direction : Direction.values()) {
            NetworkElement other = manager.getElement(pos.relative(direction));
            if (other != null && other.getNetwork() != self.getNetwork()
                    && self.canConnectFrom(direction) && other.canConnectFrom(direction.getOpposite())) {
                manager.removeElement(pos);
                manager.addElement(createElement(level, pos));
                return;
            }
        }
    }
}
