// Stand-in for AE2's IGridTickable: a node service ticked by the grid at a rate it asks for.
package appeng.api.networking.ticking;

import appeng.api.networking.IGridNode;

public interface IGridTickable {
    TickingRequest getTickingRequest(IGridNode node);

    TickRateModulation tickingRequest(IGridNode node, int ticksSinceLastCall);
}
