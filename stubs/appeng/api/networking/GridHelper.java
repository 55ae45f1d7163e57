// Stand-in for AE2's GridHelper: makes managed nodes, connects nodes, defers work to a block entity's first tick.
package appeng.api.networking;

import appeng.hooks.ticking.TickHandler;
import appeng.me.GridNode;
import appeng.me.ManagedGridNode;

import java.util.function.Consumer;

import net.minecraft.world.level.block.entity.BlockEntity;

public final class GridHelper {
    private GridHelper() {
    }

    public static <T> IManagedGridNode createManagedNode(T owner, IGridNodeListener<T> listener) {
        return new ManagedGridNode(owner, listener);
    }

    /**
     * Runs the callback once, on the next {@link TickHandler#tick} of the block entity's level
     * (skipped if the block entity was removed by then).
     */
    public static <T extends BlockEntity> void onFirstTick(T blockEntity, Consumer<? super T> callback) {
        TickHandler.instance().addFirstTick(blockEntity, callback);
    }

    /** Connects two nodes (merging their grids); throws IllegalStateException if already connected. */
    public static void createConnection(IGridNode a, IGridNode b) {
        GridNode.connect((GridNode) a, (GridNode) b);
    }
}
