// Stand-in for Replication's matter tank component: a tank of fixed capacity holding one matter type at a time.
package com.buuz135.replication.api.matter_fluid;

import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.MatterType;

import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public class MatterTank implements IMatterTank {

    private final double capacity;
    private IMatterType type = MatterType.EMPTY;
    private double amount;
    private Runnable onChange = () -> {};

    public MatterTank(double capacity) {
        this.capacity = capacity;
    }

    public MatterTank setOnChange(Runnable onChange) {
        this.onChange = onChange;
        return this;
    }

    @Override
    public MatterStack getMatter() {
        return amount <= 0 ? MatterStack.EMPTY : new MatterStack(type, amount);
    }

    @Override
    public double getMatterAmount() {
        return amount <= 0 ? 0 : amount;
    }

    @Override
    public double getCapacity() {
        return capacity;
    }

    @Override
    public boolean isMatterValid(MatterStack stack) {
        return stack != null && !stack.isEmpty() && (amount <= 0 || type.equals(stack.getMatterType()));
    }

    @Override
    public double fill(MatterStack resource, IFluidHandler.FluidAction action) {
        if (!isMatterValid(resource)) return 0;
        double filled = Math.min(resource.getAmount(), capacity - getMatterAmount());
        if (filled <= 0) return 0;
        if (action.execute()) {
            type = resource.getMatterType();
            amount = getMatterAmount() + filled;
            onChange.run();
        }
        return filled;
    }

    @Override
    public MatterStack drain(double maxDrain, IFluidHandler.FluidAction action) {
        if (maxDrain <= 0 || amount <= 0) return MatterStack.EMPTY;
        double drained = Math.min(maxDrain, amount);
        IMatterType drainedType = type;
        if (action.execute()) {
            amount -= drained;
            if (amount <= 0) {
                amount = 0;
                type = MatterType.EMPTY;
            }
            onChange.run();
        }
        return new MatterStack(drainedType, drained);
    }

    @Override
    public MatterStack drain(MatterStack resource, IFluidHandler.FluidAction action) {
        if (resource == null || resource.isEmpty() || amount <= 0 || !type.equals(resource.getMatterType())) {
            return MatterStack.EMPTY;
        }
        return drain(resource.getAmount(), action);
    }
}
