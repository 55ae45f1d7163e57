// Stand-in for Sable's NeoForge platform part: writes a plot chunk's light and data attachments (the stand-in game has neither, so nothing is written).
package dev.ryanhcode.sable.neoforge.platform;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.chunk.LevelChunk;

public class SablePlotPlatformImpl {
    public static final SablePlotPlatformImpl INSTANCE = new SablePlotPlatformImpl();

    public void writeLightData(CompoundTag syncData, RegistryAccess registryAccess, LevelChunk chunk) {
    }

    public void writeChunkAttachments(CompoundTag syncData, RegistryAccess registryAccess, LevelChunk chunk) {
    }
}
