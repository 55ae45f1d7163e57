// Stand-in for Minecraft's LevelChunk: a view of the block entities of one 16x16 column of a level, and their saving.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class LevelChunk {
    private final Level level;
    private final ChunkPos pos;

    public LevelChunk(Level level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public ChunkPos getPos() {
        return pos;
    }

    /** The block entities in this column, by position (a snapshot). */
    public Map<BlockPos, BlockEntity> getBlockEntities() {
        Map<BlockPos, BlockEntity> out = new LinkedHashMap<>();
        for (BlockEntity be : level.getBlockEntities()) {
            if (ChunkPos.containing(be.getBlockPos()).equals(pos)) {
                out.put(be.getBlockPos(), be);
            }
        }
        return out;
    }

    /** The saved data of the block entity at pos (with its id and position), or null when there is none. */
    @Nullable
    public CompoundTag getBlockEntityNbtForSaving(BlockPos pos, HolderLookup.Provider registries) {
        BlockEntity be = level.getBlockEntity(pos);
        return be == null || be.isRemoved() ? null : be.saveWithFullMetadata(registries);
    }
}
