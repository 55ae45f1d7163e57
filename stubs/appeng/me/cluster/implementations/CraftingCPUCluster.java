// Stand-in for AE2's CraftingCPUCluster: a crafting CPU on a grid, running its job through CraftingCpuLogic.
package appeng.me.cluster.implementations;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.stacks.AEKey;
import appeng.crafting.execution.CraftingCpuLogic;

import org.jetbrains.annotations.Nullable;

public class CraftingCPUCluster {
    public final CraftingCpuLogic craftingLogic = new CraftingCpuLogic(this);
    @Nullable
    private final IGridNode node;

    public CraftingCPUCluster(@Nullable IGridNode node) {
        this.node = node;
    }

    @Nullable
    public IGrid getGrid() {
        return node == null ? null : node.getGrid();
    }

    /** Starts a job on this CPU (the player's craft request); false if it cannot start. */
    public boolean submitJob(AEKey what, long amount) {
        IGrid grid = getGrid();
        return grid != null && craftingLogic.trySubmitJob(grid, what, amount);
    }

    /** The CPU's Cancel button. */
    public void cancelJob() {
        craftingLogic.cancel();
    }
}
