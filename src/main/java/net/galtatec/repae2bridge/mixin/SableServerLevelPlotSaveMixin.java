/*
 * Logs PLOT_SAVE_BEGIN at the head and PLOT_SAVE_END at the return of Sable's ServerLevelPlot
 * save, without altering the tag it produces.
 */
package net.galtatec.repae2bridge.mixin;

import net.minecraft.nbt.CompoundTag;
import net.galtatec.repae2bridge.block.entity.RepAE2BridgeBlockEntity;
import net.galtatec.repae2bridge.compat.SableCompat;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Breadcrumbs around {@code ServerLevelPlot#save()}. They only fire during
 * {@link RepAE2BridgeBlockEntity#isServerStopping()} to avoid log spam at runtime.
 */
@Mixin(targets = "dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot", remap = false)
public abstract class SableServerLevelPlotSaveMixin {

    @Inject(
        method = "save",
        at = @At("HEAD")
    )
    private void repAe2Bridge$plotSaveBegin(CallbackInfoReturnable<CompoundTag> cir) {
        if (!RepAE2BridgeBlockEntity.isServerStopping()) {
            return;
        }
        SableCompat.breadcrumb("PLOT_SAVE_BEGIN");
    }

    /**
     * This hook is reached only when save returns normally, so a BEGIN with no following END means
     * the plot save threw or never finished. The CallbackInfoReturnable carries the saved
     * CompoundTag but is not read.
     */
    @Inject(
        method = "save",
        at = @At("RETURN")
    )
    private void repAe2Bridge$plotSaveEnd(CallbackInfoReturnable<CompoundTag> cir) {
        if (!RepAE2BridgeBlockEntity.isServerStopping()) {
            return;
        }
        SableCompat.breadcrumb("PLOT_SAVE_END");
    }
}
