// Stand-in for AE2's IInWorldGridNodeHost: a block entity exposing grid nodes to its neighbours.
package appeng.api.networking;

import appeng.api.util.AECableType;

import net.minecraft.core.Direction;

import org.jetbrains.annotations.Nullable;

public interface IInWorldGridNodeHost {
    /** The node a neighbour on that side connects to, or null. */
    @Nullable
    IGridNode getGridNode(Direction dir);

    default AECableType getCableConnectionType(Direction dir) {
        return AECableType.SMART;
    }
}
