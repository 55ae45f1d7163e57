// Stand-in for Sable's ServerLevelPlot: the square of chunks of a level where a sub-level's blocks are kept, and its save.
package dev.ryanhcode.sable.sublevel.plot;

import dev.ryanhcode.sable.neoforge.platform.SablePlotPlatformImpl;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

public class ServerLevelPlot {
    private final ServerLevel level;
    private final ChunkPos min;
    private final int sizeChunks;

    public ServerLevelPlot(ServerLevel level, ChunkPos min, int sizeChunks) {
        this.level = level;
        this.min = min;
        this.sizeChunks = sizeChunks;
    }

    public boolean contains(BlockPos pos) {
        ChunkPos c = ChunkPos.containing(pos);
        return c.x >= min.x && c.x < min.x + sizeChunks && c.z >= min.z && c.z < min.z + sizeChunks;
    }

    /** The plot's bounds and, per chunk, the light and attachment data the platform writes. */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putInt("x", min.x);
        tag.putInt("z", min.z);
        tag.putInt("size", sizeChunks);
        for (int dx = 0; dx < sizeChunks; dx++) {
            for (int dz = 0; dz < sizeChunks; dz++) {
                CompoundTag chunk = new CompoundTag();
                LevelChunk levelChunk = level.getChunkAt(new BlockPos((min.x + dx) * 16, 0, (min.z + dz) * 16));
                SablePlotPlatformImpl.INSTANCE.writeLightData(chunk, level.registryAccess(), levelChunk);
                SablePlotPlatformImpl.INSTANCE.writeChunkAttachments(chunk, level.registryAccess(), levelChunk);
                tag.put("chunk_" + dx + "_" + dz, chunk);
            }
        }
        return tag;
    }
}
