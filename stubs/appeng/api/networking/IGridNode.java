// Stand-in for AE2's IGridNode: one node of a grid, owned by a block entity or part.
package appeng.api.networking;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public interface IGridNode {
    /** The grid this node is in (every live node has one). */
    IGrid getGrid();

    /** The block entity or part that made this node. */
    Object getOwner();

    Level getLevel();

    BlockPos getPos();

    @Nullable
    <T> T getService(Class<T> serviceClass);

    /** The grid has power. */
    boolean isPowered();

    /** Powered and, if it needs one, has a channel (channels are always granted here). */
    boolean isOnline();

    /** Nodes directly connected to this one. */
    Iterable<IGridNode> getConnectedNodes();
}
