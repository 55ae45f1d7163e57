// Stand-in for Sable's SubLevelData: a serialized sub-level.
package dev.ryanhcode.sable.sublevel.storage.serialization;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public record SubLevelData(UUID uniqueId, CompoundTag tag) {
}
