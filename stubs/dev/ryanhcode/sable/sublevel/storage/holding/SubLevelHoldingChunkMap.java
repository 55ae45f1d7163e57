// Stand-in for Sable's SubLevelHoldingChunkMap: keeps serialized sub-levels at the world chunks holding them and saves them to storage.
package dev.ryanhcode.sable.sublevel.storage.holding;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.storage.SubLevelStorage;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelData;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelSerializer;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;

public class SubLevelHoldingChunkMap {
    private final SubLevelContainer container;
    private final SubLevelStorage storage = new SubLevelStorage();
    private final Map<ChunkPos, SubLevelHoldingChunk> chunks = new HashMap<>();
    private final Map<UUID, GlobalSavedSubLevelPointer> pointers = new HashMap<>();

    public SubLevelHoldingChunkMap(SubLevelContainer container) {
        this.container = container;
    }

    public SubLevelStorage getStorage() {
        return storage;
    }

    /** Moves every loaded sub-level into its holding chunk, then writes every holding chunk to storage. */
    public void saveAll() {
        for (ServerSubLevel subLevel : container.getAllSubLevels()) {
            moveAndSaveSubLevel(subLevel, subLevel.getChunkPos(), List.of());
        }
        chunks.forEach((pos, chunk) -> chunk.getSubLevels().values().forEach(data -> storage.attemptSaveSubLevel(pos, data)));
    }

    /** A world chunk unloads: its sub-levels are serialized into its holding chunk and leave the container. */
    public void processUnload(ChunkPos chunkPos, Collection<ServerSubLevel> subLevels) {
        SubLevelHoldingChunk chunk = getOrLoadHoldingChunk(chunkPos, true);
        for (ServerSubLevel subLevel : List.copyOf(subLevels)) {
            SubLevelData data = SubLevelSerializer.toData(subLevel, List.of());
            chunk.getSubLevels().put(data.uniqueId(), data);
            container.removeSubLevel(subLevel, SubLevelRemovalReason.UNLOADED);
        }
    }

    public void moveAndSaveSubLevel(ServerSubLevel subLevel, ChunkPos targetPos, List<UUID> slottedBlockEntities) {
        SubLevelData data = SubLevelSerializer.toData(subLevel, slottedBlockEntities);
        pointers.put(subLevel.getUniqueId(), moveAndSaveSubLevel(subLevel, data, pointers.get(subLevel.getUniqueId()), targetPos));
    }

    /** Keeps the data at targetPos's holding chunk, taking it out of the chunk it was held at before. */
    public GlobalSavedSubLevelPointer moveAndSaveSubLevel(ServerSubLevel subLevel, SubLevelData data,
                                                          @Nullable GlobalSavedSubLevelPointer originalLocation, ChunkPos targetPos) {
        if (originalLocation != null && chunks.containsKey(originalLocation.chunk())) {
            chunks.get(originalLocation.chunk()).getSubLevels().remove(data.uniqueId());
        }
        getOrLoadHoldingChunk(targetPos, true).getSubLevels().put(data.uniqueId(), data);
        return new GlobalSavedSubLevelPointer(targetPos, data.uniqueId());
    }

    @Nullable
    public SubLevelHoldingChunk getOrLoadHoldingChunk(ChunkPos pos, boolean create) {
        return create ? chunks.computeIfAbsent(pos, p -> new SubLevelHoldingChunk()) : chunks.get(pos);
    }
}
