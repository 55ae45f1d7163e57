// Stand-in for AE2's IOBusPart: an import or export bus ticked by its grid, with a 9-slot key filter.
package appeng.parts.automation;

import appeng.api.behaviors.StackTransferContext;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.api.networking.ticking.TickingRequest;
import appeng.api.parts.IPartItem;
import appeng.me.helpers.MachineSource;
import appeng.parts.AEBasePart;
import appeng.util.ConfigInventory;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

/** One operation per tick without speed cards; the filter keys are the config's keys. */
public abstract class IOBusPart extends AEBasePart implements IGridTickable, IActionHost {
    private final ConfigInventory config = new ConfigInventory(9, null, null);

    protected IOBusPart(IPartItem<?> partItem) {
        super(partItem);
        getMainNode().addService(IGridTickable.class, this);
    }

    public ConfigInventory getConfig() {
        return config;
    }

    protected ServerLevel getLevel() {
        return (ServerLevel) getHost().getBlockEntity().getLevel();
    }

    /** The block the bus faces. */
    protected BlockPos getTargetPos() {
        return getHost().getBlockEntity().getBlockPos().relative(getSide());
    }

    @Override
    public IGridNode getActionableNode() {
        return getMainNode().getNode();
    }

    @Override
    public TickingRequest getTickingRequest(IGridNode node) {
        // Fixed at one tick between calls, and tickingRequest always answers SAME; AE2's buses
        // instead speed up or slow down depending on whether they moved anything.
        return new TickingRequest(1, 1, false);
    }

    @Override
    public TickRateModulation tickingRequest(IGridNode node, int ticksSinceLastCall) {
        IGrid grid = getMainNode().getGrid();
        if (getMainNode().isActive() && grid != null) {
            doBusWork(new StackTransferContext(grid.getStorageService(), grid.getEnergyService(), new MachineSource(this), 1,
                    config.keySet(), false));
        }
        return TickRateModulation.SAME;
    }

    protected abstract void doBusWork(StackTransferContext context);
}
