// Stand-in for AE2's StorageCell: the inventory of one storage cell item.
package appeng.api.storage.cells;

import appeng.api.storage.MEStorage;

public interface StorageCell extends MEStorage {
    CellState getStatus();

    /** AE per tick the cell draws while in a drive. */
    double getIdleDrain();

    /** Writes pending changes to the cell's stack. */
    void persist();
}
