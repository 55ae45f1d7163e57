// Stand-in for Sable's sub-level storage: the saved sub-levels of a level, by chunk and id (kept in memory in place of region files).
package dev.ryanhcode.sable.sublevel.storage;

import dev.ryanhcode.sable.sublevel.storage.holding.GlobalSavedSubLevelPointer;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelData;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;

import org.jetbrains.annotations.Nullable;

public class SubLevelStorage {
    private final Map<GlobalSavedSubLevelPointer, SubLevelData> saved = new HashMap<>();

    public GlobalSavedSubLevelPointer attemptSaveSubLevel(ChunkPos chunk, SubLevelData data) {
        GlobalSavedSubLevelPointer pointer = new GlobalSavedSubLevelPointer(chunk, data.uniqueId());
        saved.put(pointer, data);
        return pointer;
    }

    @Nullable
    public SubLevelData load(GlobalSavedSubLevelPointer pointer) {
        return saved.get(pointer);
    }
}
