// Stand-in for Replication's ChipStorageBlockEntity: holds the matter patterns of its chips for the network.
package com.buuz135.replication.block.tile;

import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.pattern.MatterPattern;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class ChipStorageBlockEntity extends NetworkBlockEntity {

    private final List<MatterPattern> patterns = new ArrayList<>();

    public ChipStorageBlockEntity(BlockPos pos, BlockState state) {
        super(ReplicationRegistry.Blocks.CHIP_STORAGE.getTileType(), pos, state);
    }

    /** The live list of patterns on this storage's chips. */
    public List<MatterPattern> getPatterns(Level level, ChipStorageBlockEntity chipStorage) {
        return chipStorage.patterns;
    }
}
