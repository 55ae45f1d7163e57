/*
 * Presents an ordered list of matter tanks as one IMatterHandler, spreading each fill or drain
 * across the tanks front to back until the requested amount is met. Indexed queries go straight to
 * the tank at that index and answer empty, zero or false when the index is out of range. The
 * constructor copies the tank list into its own ArrayList, so later changes to the caller's list
 * do not reach this handler.
 */
package net.galtatec.repae2bridge.ae2.matter;

import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.matter_fluid.IMatterHandler;
import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.matter_fluid.MatterStack;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.neoforge.fluids.capability.IFluidHandler;

import org.jetbrains.annotations.Nullable;

/** Fills/drains tanks in order. */
public final class CompositeMatterHandler implements IMatterHandler {

    private final List<IMatterTank> tanks;

    public CompositeMatterHandler(List<? extends IMatterTank> tanks) {
        this.tanks = new ArrayList<>(tanks);
    }

    /**
     * Returns a handler with no tanks for null or empty input. A single tank that already is an
     * IMatterHandler is returned as is rather than wrapped.
     */
    public static IMatterHandler of(@Nullable List<? extends IMatterTank> tanks) {
        if (tanks == null || tanks.isEmpty()) {
            return new CompositeMatterHandler(List.of());
        }
        if (tanks.size() == 1 && tanks.get(0) instanceof IMatterHandler h) {
            return h;
        }
        return new CompositeMatterHandler(tanks);
    }

    @Override
    public int getTanks() {
        return tanks.size();
    }

    @Override
    public MatterStack getMatterInTank(int tank) {
        if (tank < 0 || tank >= tanks.size()) return MatterStack.EMPTY;
        MatterStack stack = tanks.get(tank).getMatter();
        return stack == null ? MatterStack.EMPTY : stack;
    }

    public double getTankCapacity(int tank) {
        if (tank < 0 || tank >= tanks.size()) return 0.0;
        return tanks.get(tank).getCapacity();
    }

    public boolean isMatterValid(int tank, MatterStack stack) {
        if (tank < 0 || tank >= tanks.size()) return false;
        return tanks.get(tank).isMatterValid(stack);
    }

    @Override
    public double fill(MatterStack resource, IFluidHandler.FluidAction action) {
        if (resource == null || resource.isEmpty()) return 0.0;
        double remaining = resource.getAmount();
        double filledTotal = 0.0;
        // Each tank that accepts the matter is offered everything still remaining, and the loop
        // stops once nothing remains. Example: 100 is offered, the first tank takes 60 and the
        // second is offered 40. Invalid tanks and tanks that take nothing are skipped, so the
        // total can be below the request.
        for (IMatterTank tank : tanks) {
            if (remaining <= 0.0) break;
            if (!tank.isMatterValid(resource)) continue;
            MatterStack slice = new MatterStack(resource.getMatterType(), remaining);
            double filled = tank.fill(slice, action);
            if (filled <= 0.0) continue;
            filledTotal += filled;
            remaining -= filled;
        }
        return filledTotal;
    }

    @Override
    public MatterStack drain(MatterStack resource, IFluidHandler.FluidAction action) {
        if (resource == null || resource.isEmpty()) return MatterStack.EMPTY;
        double remaining = resource.getAmount();
        double drainedTotal = 0.0;
        IMatterType type = resource.getMatterType();
        // Only tanks already holding the requested type are drained; empty tanks and tanks of
        // another type are skipped.
        for (IMatterTank tank : tanks) {
            if (remaining <= 0.0) break;
            MatterStack inTank = tank.getMatter();
            if (inTank == null || inTank.isEmpty() || !inTank.getMatterType().equals(type)) continue;
            MatterStack drained = tank.drain(new MatterStack(type, remaining), action);
            if (drained == null || drained.isEmpty()) continue;
            drainedTotal += drained.getAmount();
            remaining -= drained.getAmount();
        }
        // The result carries the summed amount from all tanks, or EMPTY if nothing came out.
        return drainedTotal <= 0.0 ? MatterStack.EMPTY : new MatterStack(type, drainedTotal);
    }

    /**
     * Takes the matter type of the first non-empty tank and drains up to maxDrain of that type
     * only, from that tank and any later tanks of the same type.
     */
    public MatterStack drain(double maxDrain, IFluidHandler.FluidAction action) {
        if (maxDrain <= 0.0) return MatterStack.EMPTY;
        for (IMatterTank tank : tanks) {
            MatterStack inTank = tank.getMatter();
            if (inTank != null && !inTank.isEmpty()) {
                return drain(new MatterStack(inTank.getMatterType(), maxDrain), action);
            }
        }
        return MatterStack.EMPTY;
    }
}
