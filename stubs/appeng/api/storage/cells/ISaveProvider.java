// Stand-in for AE2's ISaveProvider: the holder a cell asks to save its changes.
package appeng.api.storage.cells;

public interface ISaveProvider {
    void saveChanges();
}
