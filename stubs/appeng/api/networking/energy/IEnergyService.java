// Stand-in for AE2's IEnergyService: a grid's AE power pool.
package appeng.api.networking.energy;

import appeng.api.config.Actionable;

public interface IEnergyService extends IEnergySource {
    double getStoredPower();

    double getMaxStoredPower();

    /** Sum of the idle usage of the grid's nodes, per tick. */
    double getIdlePowerUsage();

    boolean isNetworkPowered();

    /** Adds power; returns what did not fit. */
    double injectPower(double amt, Actionable mode);
}
