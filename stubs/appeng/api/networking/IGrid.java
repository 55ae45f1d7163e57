// Stand-in for AE2's IGrid: one connected AE2 network of grid nodes and its services.
package appeng.api.networking;

import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.storage.IStorageService;

import java.util.Set;

public interface IGrid {
    IStorageService getStorageService();

    IEnergyService getEnergyService();

    ICraftingService getCraftingService();

    /** Owners of this grid's nodes whose class is exactly the given class. */
    <T> Set<T> getMachines(Class<T> machineClass);

    /** Every node of this grid. */
    Iterable<IGridNode> getNodes();

    boolean isEmpty();
}
