// Stand-in for AE2's StackTransferContext: what an import/export bus passes to a strategy for one transfer.
package appeng.api.behaviors;

import appeng.api.networking.energy.IEnergySource;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import java.util.Set;

/**
 * A plain context: the grid storage and energy, the acting source, an operation budget and a
 * key filter (empty filter = everything allowed; inverted = the filter lists what is refused).
 */
public class StackTransferContext {
    private final IStorageService internalStorage;
    private final IEnergySource energySource;
    private final IActionSource actionSource;
    private final Set<AEKey> filter;
    private final boolean inverted;
    private int operationsRemaining;

    public StackTransferContext(IStorageService internalStorage, IEnergySource energySource,
            IActionSource actionSource, int operations, Set<AEKey> filter, boolean inverted) {
        this.internalStorage = internalStorage;
        this.energySource = energySource;
        this.actionSource = actionSource;
        this.operationsRemaining = operations;
        this.filter = filter;
        this.inverted = inverted;
    }

    public IStorageService getInternalStorage() {
        return internalStorage;
    }

    public IEnergySource getEnergySource() {
        return energySource;
    }

    public IActionSource getActionSource() {
        return actionSource;
    }

    public int getOperationsRemaining() {
        return operationsRemaining;
    }

    public void reduceOperationsRemaining(long inserted) {
        operationsRemaining = (int) Math.max(0, operationsRemaining - inserted);
    }

    /** True if the filter is empty or inverted, or lists a key of the type. */
    public boolean isKeyTypeEnabled(AEKeyType space) {
        if (filter.isEmpty() || inverted) {
            return true;
        }
        for (AEKey k : filter) {
            if (k.getType() == space) {
                return true;
            }
        }
        return false;
    }

    /** True if the filter is empty or lists the key. */
    public boolean isInFilter(AEKey key) {
        return filter.isEmpty() || filter.contains(key);
    }

    public boolean isInverted() {
        return inverted;
    }
}
