/*
 * Runs at the start of AE2's crafting CPU cancel, before AE2's own cancel logic. The scan covers
 * every bridge block entity and every bridge cable part on the CPU's grid, not only the machines
 * serving the cancelled job. A cancel on one CPU therefore reaches all bridges on that grid.
 */
package net.galtatec.repae2bridge.mixin;

import appeng.api.networking.IGrid;
import appeng.crafting.execution.CraftingCpuLogic;
import appeng.me.cluster.implementations.CraftingCPUCluster;

import net.galtatec.repae2bridge.block.entity.RepAE2BridgeBlockEntity;
import net.galtatec.repae2bridge.parts.CableRepAe2BridgePart;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * When a crafting CPU job is cancelled, cancels the linked replication work of every bridge
 * block and bridge cable part on the same grid.
 */
@Mixin(value = CraftingCpuLogic.class, remap = false)
public abstract class CraftingCpuLogicMixin {

    /**
     * Shadow of the owning cluster; it is the only route from this logic to the grid.
     */
    @Shadow
    @Final
    CraftingCPUCluster cluster;

    @Inject(method = "cancel", at = @At("HEAD"))
    private void repAe2Bridge$cancelLinkedReplication(CallbackInfo ci) {
        // A missing cluster or grid makes the hook a no-op, and AE2's cancel continues as usual.
        if (cluster == null) return;
        IGrid grid = cluster.getGrid();
        if (grid == null) return;
        // Block entities and cable parts are separate machine classes on the grid, so each class
        // is queried in its own loop.
        for (RepAE2BridgeBlockEntity be : grid.getMachines(RepAE2BridgeBlockEntity.class)) {
            if (be != null) {
                be.cancelAe2LinkedReplicationWork();
            }
        }
        for (CableRepAe2BridgePart part : grid.getMachines(CableRepAe2BridgePart.class)) {
            if (part != null) {
                part.cancelAe2LinkedReplicationWork();
            }
        }
    }
}
