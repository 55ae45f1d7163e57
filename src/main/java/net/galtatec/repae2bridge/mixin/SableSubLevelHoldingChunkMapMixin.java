/*
 * Hooks Sable's SubLevelHoldingChunkMap for server shutdown. Breadcrumbs bracket every saveAll
 * call, and the first saveAll to finish while RepAE2BridgeBlockEntity reports the server stopping
 * switches on the soft-teardown and world-unloading flags. While stopping, processUnload is
 * cancelled outright and the four-argument moveAndSaveSubLevel is replaced by a direct storage
 * save. The other hooks only log, and only while stopping, around toData, removeSubLevel and
 * getOrLoadHoldingChunk.
 */
package net.galtatec.repae2bridge.mixin;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.holding.GlobalSavedSubLevelPointer;
import dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunk;
import dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunkMap;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelData;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.level.ChunkPos;
import net.galtatec.repae2bridge.block.entity.RepAE2BridgeBlockEntity;
import net.galtatec.repae2bridge.compat.SableCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Minimal Sable logging during exit:
 * - saveAll begin/end
 * - processUnload begin + skip (no-op on exit)
 * - moveAndSaveSubLevel on exit -> direct disk save + loggers
 */
@Mixin(value = SubLevelHoldingChunkMap.class, remap = false)
public abstract class SableSubLevelHoldingChunkMapMixin {

    /**
     * Unlike the other hooks here, the saveAll breadcrumbs carry no stopping check, so they are
     * written whether or not the server is stopping.
     */
    @Inject(
        method = "saveAll",
        at = @At("HEAD")
    )
    private void repAe2Bridge$saveAllBegin(CallbackInfo ci) {
        SableCompat.breadcrumb("SABLE_SAVEALL_BEGIN");
    }

    @Inject(
        method = "saveAll",
        at = @At("RETURN")
    )
    private void repAe2Bridge$saveAllEnd(CallbackInfo ci) {
        SableCompat.breadcrumb("SABLE_SAVEALL_END");
        // Trigger our global world-unloading flag only once saveAll finished.
        if (RepAE2BridgeBlockEntity.isServerStopping() && !RepAE2BridgeBlockEntity.isWorldUnloading()) {
            RepAE2BridgeBlockEntity.setSoftTeardown(true);
            RepAE2BridgeBlockEntity.setWorldUnloading(true);
        }
    }

    /**
     * Cancel processUnload entirely during server stop.
     */
    @Inject(
        method = "processUnload(Lnet/minecraft/world/level/ChunkPos;Ljava/util/Collection;)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void repAe2Bridge$skipProcessUnloadOnExit(
        ChunkPos chunkPos,
        Collection<ServerSubLevel> sublevels,
        CallbackInfo ci
    ) {
        // While stopping, this cancels processUnload before its body runs, so the toData and
        // removeSubLevel breadcrumbs below are not reached during stop. They log only if the flag
        // was false when the method started and is true by the time those points are hit.
        if (!RepAE2BridgeBlockEntity.isServerStopping()) {
            return;
        }
        SableCompat.breadcrumb("PROCESS_UNLOAD_SKIP_EXIT");
        ci.cancel();
    }

    @Inject(
        method = "processUnload(Lnet/minecraft/world/level/ChunkPos;Ljava/util/Collection;)V",
        at = @At("HEAD")
    )
    private void repAe2Bridge$processUnloadBegin(
        ChunkPos chunkPos,
        Collection<ServerSubLevel> sublevels,
        CallbackInfo ci
    ) {
        if (!RepAE2BridgeBlockEntity.isServerStopping()) {
            return;
        }
        SableCompat.breadcrumb("PROCESS_UNLOAD_BEGIN");
    }

    /**
     * This hook sits just after the call to SubLevelSerializer.toData inside processUnload, and
     * the next hook marks the point just before removeSubLevel is invoked.
     */
    @Inject(
        method = "processUnload(Lnet/minecraft/world/level/ChunkPos;Ljava/util/Collection;)V",
        at = @At(
            value = "INVOKE",
            target = "Ldev/ryanhcode/sable/sublevel/storage/serialization/SubLevelSerializer;toData(Ldev/ryanhcode/sable/sublevel/ServerSubLevel;Ljava/util/List;)Ldev/ryanhcode/sable/sublevel/storage/serialization/SubLevelData;",
            shift = At.Shift.AFTER
        )
    )
    private void repAe2Bridge$processUnloadAfterToData(
        ChunkPos chunkPos,
        Collection<ServerSubLevel> sublevels,
        CallbackInfo ci
    ) {
        if (!RepAE2BridgeBlockEntity.isServerStopping()) {
            return;
        }
        SableCompat.breadcrumb("PROCESS_UNLOAD_AFTER_TODATA");
    }

    @Inject(
        method = "processUnload(Lnet/minecraft/world/level/ChunkPos;Ljava/util/Collection;)V",
        at = @At(
            value = "INVOKE",
            target = "Ldev/ryanhcode/sable/api/sublevel/SubLevelContainer;removeSubLevel(Ldev/ryanhcode/sable/sublevel/SubLevel;Ldev/ryanhcode/sable/sublevel/storage/SubLevelRemovalReason;)V"
        )
    )
    private void repAe2Bridge$processUnloadBeforeRemove(
        ChunkPos chunkPos,
        Collection<ServerSubLevel> sublevels,
        CallbackInfo ci
    ) {
        if (!RepAE2BridgeBlockEntity.isServerStopping()) {
            return;
        }
        SableCompat.breadcrumb("PROCESS_UNLOAD_BEFORE_REMOVE");
    }

    /**
     * Targets the three-argument moveAndSaveSubLevel overload and logs once its toData call has
     * produced the sub-level data, leaving the rest of that overload untouched.
     */
    @Inject(
        method = "moveAndSaveSubLevel(Ldev/ryanhcode/sable/sublevel/ServerSubLevel;Lnet/minecraft/world/level/ChunkPos;Ljava/util/List;)V",
        at = @At(
            value = "INVOKE",
            target = "Ldev/ryanhcode/sable/sublevel/storage/serialization/SubLevelSerializer;toData(Ldev/ryanhcode/sable/sublevel/ServerSubLevel;Ljava/util/List;)Ldev/ryanhcode/sable/sublevel/storage/serialization/SubLevelData;",
            shift = At.Shift.AFTER
        )
    )
    private void repAe2Bridge$moveSaveVoidAfterToData(
        ServerSubLevel subLevel,
        ChunkPos targetPos,
        List<UUID> slottedBlockEntities,
        CallbackInfo ci
    ) {
        if (!RepAE2BridgeBlockEntity.isServerStopping()) {
            return;
        }
        SableCompat.breadcrumb("MOVE_SAVE_VOID_AFTER_TODATA");
    }

    @Inject(
        method = "moveAndSaveSubLevel(Ldev/ryanhcode/sable/sublevel/ServerSubLevel;Ldev/ryanhcode/sable/sublevel/storage/serialization/SubLevelData;Ldev/ryanhcode/sable/sublevel/storage/holding/GlobalSavedSubLevelPointer;Lnet/minecraft/world/level/ChunkPos;)Ldev/ryanhcode/sable/sublevel/storage/holding/GlobalSavedSubLevelPointer;",
        at = @At("HEAD"),
        cancellable = true
    )
    private void repAe2Bridge$exitDirectDisk(
        ServerSubLevel subLevel,
        SubLevelData subLevelData,
        GlobalSavedSubLevelPointer originalLocation,
        ChunkPos targetPos,
        CallbackInfoReturnable<GlobalSavedSubLevelPointer> cir
    ) {
        // During stop the whole four-argument moveAndSaveSubLevel is replaced: the already
        // serialized subLevelData is written through getStorage().attemptSaveSubLevel at
        // targetPos, and the pointer it returns becomes the result. subLevel and originalLocation
        // go unused. Outside stop the original method runs unchanged.
        if (!RepAE2BridgeBlockEntity.isServerStopping()) {
            return;
        }
        SableCompat.breadcrumb("MOVE_SAVE_4ARG_BEGIN");
        // Both markers are written before the save and none follows it, so
        // MOVE_SAVE_EXIT_DIRECT_DISK as the last entry points at attemptSaveSubLevel.
        SableCompat.breadcrumb("MOVE_SAVE_EXIT_DIRECT_DISK");

        // The double cast is needed because the mixin class is not declared as a
        // SubLevelHoldingChunkMap, though at run time this is the target instance.
        SubLevelHoldingChunkMap self = (SubLevelHoldingChunkMap) (Object) this;
        cir.setReturnValue(self.getStorage().attemptSaveSubLevel(targetPos, subLevelData));
    }

    @Inject(
        method = "getOrLoadHoldingChunk",
        at = @At("HEAD")
    )
    private void repAe2Bridge$getOrLoadBegin(
        ChunkPos pos,
        boolean create,
        CallbackInfoReturnable<SubLevelHoldingChunk> cir
    ) {
        // getOrLoadHoldingChunk is bracketed like saveAll but gated on the stopping flag, and pos
        // and create are not read.
        if (!RepAE2BridgeBlockEntity.isServerStopping()) {
            return;
        }
        SableCompat.breadcrumb("GET_OR_LOAD_HOLDING_BEGIN");
    }

    @Inject(
        method = "getOrLoadHoldingChunk",
        at = @At("RETURN")
    )
    private void repAe2Bridge$getOrLoadEnd(
        ChunkPos pos,
        boolean create,
        CallbackInfoReturnable<SubLevelHoldingChunk> cir
    ) {
        if (!RepAE2BridgeBlockEntity.isServerStopping()) {
            return;
        }
        SableCompat.breadcrumb("GET_OR_LOAD_HOLDING_END");
    }

}
