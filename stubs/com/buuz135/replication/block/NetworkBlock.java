// Stand-in for a Replication machine block: a block whose block entity is a matter network member.
package com.buuz135.replication.block;

import com.buuz135.replication.block.tile.NetworkBlockEntity;
import com.buuz135.replication.network.DefaultMatterNetworkElement;
import com.hrznstudio.titanium.block_network.element.NetworkElement;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class NetworkBlock extends BaseEntityBlock {

    public NetworkBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    /** The network member this block's block entity adds at pos. */
    public NetworkElement createElement(Level level, BlockPos pos) {
        return new DefaultMatterNetworkElement(level, pos);
    }

    /** A block entity of the registered type whose valid blocks include this block. */
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        for (BlockEntityType<?> type : BuiltInRegistries.BLOCK_ENTITY_TYPE) {
            if (type.getValidBlocks().contains(this)) {
                return type.create(pos, state);
            }
        }
        return null;
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        if (level.isClientSide()) return null;
        return (tickLevel, pos, tickState, be) -> {
            if (be instanceof NetworkBlockEntity network) {
                network.serverTick();
            }
        };
    }
}
