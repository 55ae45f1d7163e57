// Stand-in for AE2's EnergyService: a grid's plain AE power pool (filled by injectPower).
package appeng.me.service;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.IGridNode;
import appeng.api.networking.energy.IEnergyService;
import appeng.me.Grid;
import appeng.me.GridNode;

/**
 * The pool has no upper limit. Idle usage is the sum of the nodes' idle usage; it is reported,
 * not drawn. The grid is powered while the pool holds more than 0 AE.
 */
public final class EnergyService implements IEnergyService {
    private final Grid grid;
    private double stored;

    public EnergyService(Grid grid) {
        this.grid = grid;
    }

    @Override
    public double extractAEPower(double amt, Actionable mode, PowerMultiplier multiplier) {
        if (amt <= 0) {
            return 0;
        }
        double needed = multiplier.multiply(amt);
        double got = Math.min(stored, needed);
        if (mode == Actionable.MODULATE && got > 0) {
            boolean was = isNetworkPowered();
            stored -= got;
            if (stored < 1e-9) {
                stored = 0;
            }
            if (was != isNetworkPowered()) {
                grid.onPowerStateChanged();
            }
        }
        return got >= needed ? amt : multiplier.divide(got);
    }

    @Override
    public double injectPower(double amt, Actionable mode) {
        if (amt > 0 && mode == Actionable.MODULATE) {
            addStoredPower(amt);
        }
        return 0;
    }

    /** Adds power (used when grids merge). */
    public void addStoredPower(double amt) {
        boolean was = isNetworkPowered();
        stored += amt;
        if (was != isNetworkPowered()) {
            grid.onPowerStateChanged();
        }
    }

    @Override
    public double getStoredPower() {
        return stored;
    }

    @Override
    public double getMaxStoredPower() {
        return Double.MAX_VALUE;
    }

    @Override
    public double getIdlePowerUsage() {
        double sum = 0;
        for (IGridNode n : grid.getNodes()) {
            sum += ((GridNode) n).getIdlePowerUsage();
        }
        return sum;
    }

    @Override
    public boolean isNetworkPowered() {
        return stored > 0;
    }
}
