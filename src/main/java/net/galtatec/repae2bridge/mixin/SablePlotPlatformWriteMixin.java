/*
 * Writes shutdown-only breadcrumbs around the Sable plot platform's writeLightData and
 * writeChunkAttachments, with a BEGIN marker at the head of each and an END marker where it
 * returns. Each hook first checks RepAE2BridgeBlockEntity.isServerStopping(), so nothing is logged
 * during normal play. None of the hooks cancels the call or touches its arguments or result. A
 * BEGIN without its END as the last log entry names the write that was running when a save stalled
 * or failed.
 */
package net.galtatec.repae2bridge.mixin;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.chunk.LevelChunk;
import net.galtatec.repae2bridge.block.entity.RepAE2BridgeBlockEntity;
import net.galtatec.repae2bridge.compat.SableCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Log NeoForge Sable plot write path (no {@code @Overwrite}) to catch hang/crash during plot save
 * ({@code writeChunkAttachments} / {@code writeLightData}) on shutdown.
 */
@Mixin(targets = "dev.ryanhcode.sable.neoforge.platform.SablePlotPlatformImpl", remap = false)
public abstract class SablePlotPlatformWriteMixin {

    /**
     * The parameters only mirror writeLightData's signature so Mixin can bind the handler, and
     * none of them is read.
     */
    @Inject(
        method = "writeLightData",
        at = @At("HEAD")
    )
    private void repAe2Bridge$lightBegin(
        CompoundTag syncData,
        RegistryAccess registryAccess,
        LevelChunk chunk,
        CallbackInfo ci
    ) {
        if (!RepAE2BridgeBlockEntity.isServerStopping()) {
            return;
        }
        SableCompat.breadcrumb("PLOT_LIGHT_BEGIN");
    }

    @Inject(
        method = "writeLightData",
        at = @At("RETURN")
    )
    private void repAe2Bridge$lightEnd(
        CompoundTag syncData,
        RegistryAccess registryAccess,
        LevelChunk chunk,
        CallbackInfo ci
    ) {
        if (!RepAE2BridgeBlockEntity.isServerStopping()) {
            return;
        }
        SableCompat.breadcrumb("PLOT_LIGHT_END");
    }

    @Inject(
        method = "writeChunkAttachments",
        at = @At("HEAD")
    )
    private void repAe2Bridge$attachBegin(
        CompoundTag syncData,
        RegistryAccess registryAccess,
        LevelChunk chunk,
        CallbackInfo ci
    ) {
        if (!RepAE2BridgeBlockEntity.isServerStopping()) {
            return;
        }
        SableCompat.breadcrumb("PLOT_ATTACH_BEGIN");
    }

    /**
     * RETURN hooks fire only on a normal return, so a throw or a hang inside the write leaves the
     * BEGIN marker unmatched.
     */
    @Inject(
        method = "writeChunkAttachments",
        at = @At("RETURN")
    )
    private void repAe2Bridge$attachEnd(
        CompoundTag syncData,
        RegistryAccess registryAccess,
        LevelChunk chunk,
        CallbackInfo ci
    ) {
        if (!RepAE2BridgeBlockEntity.isServerStopping()) {
            return;
        }
        SableCompat.breadcrumb("PLOT_ATTACH_END");
    }
}
