// Stand-in for Replication's NetworkBlockEntity: a block entity that adds its block's matter network member on load.
package com.buuz135.replication.block.tile;

import com.buuz135.replication.block.NetworkBlock;
import com.buuz135.replication.network.DefaultMatterNetworkElement;
import com.hrznstudio.titanium.block_network.NetworkManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class NetworkBlockEntity extends BlockEntity {

    private boolean unloaded;

    public NetworkBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /** The plain (pipe) block entity, of the type registered for its block. */
    public NetworkBlockEntity(BlockPos pos, BlockState state) {
        this(com.buuz135.replication.ReplicationRegistry.Blocks.MATTER_PIPE.getTileType(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        joinNetwork();
    }

    /** Runs every server tick; joins the network if onLoad has not. */
    public void serverTick() {
        joinNetwork();
    }

    private void joinNetwork() {
        if (level == null || level.isClientSide() || isRemoved()) return;
        NetworkManager manager = NetworkManager.get(level);
        if (manager.getElement(worldPosition) == null) {
            manager.addElement(getBlockState().getBlock() instanceof NetworkBlock block
                    ? block.createElement(level, worldPosition)
                    : new DefaultMatterNetworkElement(level, worldPosition));
        }
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        unloaded = true;
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level == null || level.isClientSide() || unloaded) return;
        NetworkManager manager = NetworkManager.get(level);
        if (manager.getElement(worldPosition) != null) {
            manager.removeElement(worldPosition);
        }
    }
}
