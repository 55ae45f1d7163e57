// Stand-in for AE2's IStorageProvider: a node service that mounts storages into the grid.
package appeng.api.storage;

import appeng.api.networking.IManagedGridNode;

public interface IStorageProvider {
    void mountInventories(IStorageMounts storageMounts);

    /** Makes the grid's storage service mount this node's storages again. */
    static void requestUpdate(IManagedGridNode managedNode) {
        var node = managedNode.getNode();
        if (node != null) {
            node.getGrid().getStorageService().refreshNodeStorageProvider(node);
        }
    }
}
