// Stand-in for AE2's IGridNodeListener: callbacks from a node to its owner.
package appeng.api.networking;

public interface IGridNodeListener<T> {
    /** The node's saved data changed; the owner should mark itself dirty. */
    void onSaveChanges(T nodeOwner, IGridNode node);

    /** Power, channel or grid of the node changed. */
    default void onStateChanged(T nodeOwner, IGridNode node, State state) {
    }

    /** The node moved to another grid (join, merge or split). */
    default void onGridChanged(T nodeOwner, IGridNode node) {
    }

    enum State {
        POWER,
        CHANNEL,
        GRID_BOOT
    }
}
