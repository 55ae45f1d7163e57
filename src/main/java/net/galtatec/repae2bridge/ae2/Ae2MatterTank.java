/*
 * Presents one matter type held in the AE2 network as a Replication matter tank. The tank stores
 * no amount of its own: each amount or capacity query asks the host for live figures. Filling
 * always returns zero. Both drain overloads end in the amount-based one, which asks the host to
 * extract whole units and notifies it only when the action is executed.
 */
package net.galtatec.repae2bridge.ae2;

import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.matter_fluid.MatterStack;

import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.NotNull;

/**
 * Exposes one matter type of the bridge AE2 network as a Replication {@link IMatterTank}.
 * Filling is not supported; draining extracts from the AE2 network.
 */
public final class Ae2MatterTank implements IMatterTank {

    /** Upper bound for the reported amount and capacity; actual stock is queried via {@link Ae2MatterHost}. */
    private static final double DISPLAY_CAP = 1.0e12D;

    /**
     * Source of every live figure and every extraction, so two tanks on the same host and type
     * always report the same stock.
     */
    private final Ae2MatterHost host;
    private final IMatterType matterType;

    public Ae2MatterTank(Ae2MatterHost host, IMatterType matterType) {
        this.host = host;
        this.matterType = matterType;
    }

    public IMatterType getMatterType() {
        return matterType;
    }

    @Override
    public @NotNull MatterStack getMatter() {
        // A null or EMPTY type reports an empty stack without querying the host.
        if (matterType == null || matterType.equals(MatterType.EMPTY)) {
            return MatterStack.EMPTY;
        }
        long stored = host.getAe2MatterAmount(matterType);
        if (stored <= 0L) {
            return MatterStack.EMPTY;
        }
        // Stock above the cap is reported as the cap, e.g. 3e12 stored shows as 1e12.
        return new MatterStack(matterType, Math.min(stored, DISPLAY_CAP));
    }

    @Override
    public double getMatterAmount() {
        return getMatter().getAmount();
    }

    @Override
    public double getCapacity() {
        long stored = host.getAe2MatterAmount(matterType);
        long free = host.getAe2MatterFreeSpace(matterType);
        // Summed as doubles so a very large stored plus free value cannot overflow a long; a total
        // of zero or less reports the cap instead of a zero capacity.
        double cap = (double) stored + (double) free;
        if (cap <= 0.0D) {
            return DISPLAY_CAP;
        }
        return Math.min(cap, DISPLAY_CAP);
    }

    @Override
    public boolean isMatterValid(MatterStack stack) {
        return stack != null && !stack.isEmpty() && matterType.equals(stack.getMatterType());
    }

    @Override
    public double fill(MatterStack resource, IFluidHandler.FluidAction action) {
        return 0.0D;
    }

    public @NotNull MatterStack drain(double maxDrain, IFluidHandler.FluidAction action) {
        if (maxDrain <= 0.0D || matterType.equals(MatterType.EMPTY)) {
            return MatterStack.EMPTY;
        }
        // Only whole units are extracted: a request of 2.7 becomes 2, and anything below 1 returns
        // empty without touching the host.
        long whole = (long) Math.floor(maxDrain);
        if (whole <= 0L) {
            return MatterStack.EMPTY;
        }
        long extracted = host.extractAe2Matter(matterType, whole, action.simulate());
        if (extracted <= 0L) {
            return MatterStack.EMPTY;
        }
        // Simulated drains skip the notification because nothing left the network.
        if (action.execute()) {
            host.notifyAe2MatterChanged(matterType);
        }
        return new MatterStack(matterType, extracted);
    }

    @Override
    public @NotNull MatterStack drain(MatterStack resource, IFluidHandler.FluidAction action) {
        // Null, empty or wrong-type requests are rejected before the amount path runs.
        if (!isMatterValid(resource)) {
            return MatterStack.EMPTY;
        }
        return drain(resource.getAmount(), action);
    }
}
