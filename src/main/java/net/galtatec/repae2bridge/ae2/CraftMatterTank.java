/*
 * In-memory matter pool for one matter type. It supports fill and drain by amount or by typed
 * stack, and simulated actions report the amount without changing it.
 */
package net.galtatec.repae2bridge.ae2;

import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.matter_fluid.MatterStack;

import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.NotNull;

/** In-memory matter pool of a single matter type with a fixed capacity. */
public final class CraftMatterTank implements IMatterTank {

    /**
     * Fixed capacity of 1e12 matter units; fill clamps against it.
     */
    private static final double CAPACITY = 1_000_000_000_000D;

    private final IMatterType matterType;
    /**
     * setAmount and drain keep this at zero or above. setAmount sets no upper bound, and an amount
     * above capacity makes fill return 0.
     */
    private double amount;

    public CraftMatterTank(IMatterType matterType) {
        this.matterType = matterType;
        this.amount = 0;
    }

    public IMatterType getMatterType() {
        return matterType;
    }

    public void setAmount(double amount) {
        this.amount = Math.max(0, amount);
    }

    @NotNull
    @Override
    public MatterStack getMatter() {
        if (matterType == null || matterType.equals(MatterType.EMPTY) || amount <= 0) {
            return MatterStack.EMPTY;
        }
        return new MatterStack(matterType, amount);
    }

    @Override
    public double getMatterAmount() {
        return amount;
    }

    @Override
    public double getCapacity() {
        return CAPACITY;
    }

    @Override
    public boolean isMatterValid(MatterStack stack) {
        // Only non-empty stacks of exactly this tank's type are accepted.
        return stack != null && !stack.isEmpty() && matterType.equals(stack.getMatterType());
    }

    @Override
    public double fill(MatterStack resource, IFluidHandler.FluidAction action) {
        if (!isMatterValid(resource)) {
            return 0;
        }
        // Example: amount 999_999_999_990 and a 50-unit resource give toFill 10.
        double toFill = Math.min(resource.getAmount(), CAPACITY - amount);
        if (toFill <= 0) {
            return 0;
        }
        // A simulated fill returns the same number but leaves amount unchanged.
        if (action.execute()) {
            amount += toFill;
        }
        return toFill;
    }

    @NotNull
    @Override
    public MatterStack drain(double maxDrain, IFluidHandler.FluidAction action) {
        if (maxDrain <= 0 || amount <= 0 || matterType.equals(MatterType.EMPTY)) {
            return MatterStack.EMPTY;
        }
        // Example: amount 3 with maxDrain 5 drains 3.
        double drained = Math.min(maxDrain, amount);
        if (action.execute()) {
            amount -= drained;
        }
        return new MatterStack(matterType, drained);
    }

    @NotNull
    @Override
    public MatterStack drain(MatterStack resource, IFluidHandler.FluidAction action) {
        if (!isMatterValid(resource)) {
            return MatterStack.EMPTY;
        }
        return drain(resource.getAmount(), action);
    }
}
