// Stand-in for Sable's GlobalSavedSubLevelPointer: where a sub-level was saved (the chunk and its id).
package dev.ryanhcode.sable.sublevel.storage.holding;

import java.util.UUID;

import net.minecraft.world.level.ChunkPos;

public record GlobalSavedSubLevelPointer(ChunkPos chunk, UUID uniqueId) {
}
