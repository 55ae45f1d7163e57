// Stand-in for AE2's StorageHelper: extraction that costs AE power (1 AE per operation's worth of the key).
package appeng.api.storage;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.energy.IEnergySource;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEKey;

public final class StorageHelper {
    private StorageHelper() {
    }

    /**
     * Extracts up to amount, limited by what the storage holds and by the power available
     * (amount / amountPerOperation AE). MODULATE draws the power and extracts.
     */
    public static long poweredExtraction(IEnergySource energy, MEStorage inv, AEKey what, long amount,
            IActionSource src, Actionable mode) {
        if (amount <= 0) {
            return 0;
        }
        long possible = inv.extract(what, amount, Actionable.SIMULATE, src);
        if (possible <= 0) {
            return 0;
        }
        double perOperation = Math.max(1, what.getType().getAmountPerOperation());
        double cost = possible / perOperation;
        double available = energy.extractAEPower(cost, Actionable.SIMULATE, PowerMultiplier.CONFIG);
        if (available < cost - 0.0001) {
            possible = (long) Math.floor(available * perOperation);
            if (possible <= 0) {
                return 0;
            }
        }
        if (mode == Actionable.SIMULATE) {
            return possible;
        }
        long extracted = inv.extract(what, possible, Actionable.MODULATE, src);
        if (extracted > 0) {
            energy.extractAEPower(extracted / perOperation, Actionable.MODULATE, PowerMultiplier.CONFIG);
        }
        return extracted;
    }
}
