/*
 * Exposes a Matter Foundry's matter buffer as a fill-only IMatterHandler. Tank queries read the
 * foundry's tank list, fetched anew on each call. Validity checks and fills go through the matter
 * buffer and are checked against the foundry's cached recipe. Both drain overloads always return
 * EMPTY, so nothing can be pulled out through this handler.
 */
package net.galtatec.repae2bridge.ae2.matter;

import com.buuz135.replication.api.matter_fluid.IMatterHandler;
import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.matter_fluid.MatterStack;

import java.util.List;

import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.galtatec.repae2bridge.block.entity.MatterFoundryBlockEntity;

import org.jetbrains.annotations.NotNull;

/** Matter Foundry buffer as an insert-only {@link IMatterHandler}. */
public final class FoundryMatterHandler implements IMatterHandler {

    private final MatterFoundryBlockEntity foundry;

    public FoundryMatterHandler(MatterFoundryBlockEntity foundry) {
        this.foundry = foundry;
    }

    private List<? extends IMatterTank> tanks() {
        return foundry.getTanks();
    }

    @Override
    public int getTanks() {
        // Reports at least one tank even when the foundry has none, so there is always an index to
        // query or fill.
        return Math.max(1, tanks().size());
    }

    @Override
    @NotNull
    public MatterStack getMatterInTank(int tank) {
        List<? extends IMatterTank> tanks = tanks();
        if (tank < 0 || tank >= tanks.size()) return MatterStack.EMPTY;
        MatterStack stack = tanks.get(tank).getMatter();
        return stack == null ? MatterStack.EMPTY : stack;
    }

    public double getTankCapacity(int tank) {
        List<? extends IMatterTank> tanks = tanks();
        // An index outside the tank list falls back to the buffer's open insert capacity instead
        // of zero.
        if (tank < 0 || tank >= tanks.size()) {
            return foundry.getMatterBuffer().openInsertCap();
        }
        return tanks.get(tank).getCapacity();
    }

    public boolean isMatterValid(int tank, @NotNull MatterStack stack) {
        // The tank index is ignored. A type is valid only when the buffer has room for it under
        // the cached recipe.
        if (stack.isEmpty()) return false;
        return foundry.getMatterBuffer().roomFor(foundry.getCachedRecipe(), stack.getMatterType()) > 0.0;
    }

    @Override
    public double fill(MatterStack resource, IFluidHandler.FluidAction action) {
        if (resource == null || resource.isEmpty()) return 0.0;
        // The last argument is true when simulating, so a simulated fill reports the amount
        // without storing it.
        double inserted = foundry.getMatterBuffer().insert(
                resource.getMatterType(),
                resource.getAmount(),
                foundry.getCachedRecipe(),
                !action.execute()
        );
        // Only a real fill that inserted something notifies the foundry.
        if (action.execute() && inserted > 0.0) {
            foundry.onExternalMatterInserted();
        }
        return inserted;
    }

    @Override
    @NotNull
    public MatterStack drain(MatterStack resource, IFluidHandler.FluidAction action) {
        return MatterStack.EMPTY;
    }

    @NotNull
    public MatterStack drain(double maxDrain, IFluidHandler.FluidAction action) {
        return MatterStack.EMPTY;
    }
}
