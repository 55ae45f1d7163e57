// Stand-in for Replication's IMatterHandler: the matter capability of a block, a set of tanks.
package com.buuz135.replication.api.matter_fluid;

import net.neoforged.neoforge.fluids.capability.IFluidHandler;

public interface IMatterHandler {

    int getTanks();

    MatterStack getMatterInTank(int tank);

    double fill(MatterStack resource, IFluidHandler.FluidAction action);

    MatterStack drain(MatterStack resource, IFluidHandler.FluidAction action);
}
