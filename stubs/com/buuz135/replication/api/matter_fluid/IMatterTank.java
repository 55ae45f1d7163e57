// Stand-in for Replication's IMatterTank: one tank holding a single matter type.
package com.buuz135.replication.api.matter_fluid;

import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public interface IMatterTank {

    MatterStack getMatter();

    double getMatterAmount();

    double getCapacity();

    boolean isMatterValid(MatterStack stack);

    /** Returns the amount filled (or that would be filled when simulating). */
    double fill(MatterStack resource, IFluidHandler.FluidAction action);

    MatterStack drain(double maxDrain, IFluidHandler.FluidAction action);

    MatterStack drain(MatterStack resource, IFluidHandler.FluidAction action);
}
