// Stand-in for AE2's IStorageService: the grid's combined ME storage.
package appeng.api.networking.storage;

import appeng.api.networking.IGridNode;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.MEStorage;

public interface IStorageService {
    /** All storages mounted by the grid's storage providers, as one storage. */
    MEStorage getInventory();

    /** A snapshot of what the grid's storage holds. */
    KeyCounter getCachedInventory();

    /** Asks the node's IStorageProvider service to mount its storages again. */
    void refreshNodeStorageProvider(IGridNode node);
}
