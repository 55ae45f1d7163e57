/*
 * Adapts one Replication matter handler to AE2's external-storage model: each tank is a slot, and
 * each tank's fractional matter amount is shown to AE2 as a whole-unit stack keyed by a
 * ReplicationMatterKey. getAvailableStacks builds the network listing by reusing getStackInSlot.
 * insertExternal and extractExternal turn keys back into matter types and AE2's simulate/modulate
 * modes into fluid actions. The long-amount insert and extract overloads funnel into those
 * int-based methods.
 */
package net.galtatec.repae2bridge.ae2.matter;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.me.storage.ExternalStorageFacade;

import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.matter_fluid.IMatterHandler;
import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.google.common.primitives.Ints;

import java.util.Objects;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.galtatec.repae2bridge.ae2.MatterKeyType;
import net.galtatec.repae2bridge.ae2.ReplicationMatterKey;

import org.jetbrains.annotations.Nullable;

/**
 * Presents a Replication {@link IMatterHandler} as an AE2 external storage
 */
public final class MatterHandlerFacade extends ExternalStorageFacade {
    
    /**
     * Upper bound for the amount of a single stack reported to AE2 (2^42).
     */
    private static final long MAX_REPORTED_AMOUNT = 4398046511104L;

    /**
     * Every tank read, fill and drain goes to this handler; the constructor rejects null, so later
     * calls need no check.
     */
    private final IMatterHandler handler;

    public MatterHandlerFacade(IMatterHandler handler) {
        this.handler = Objects.requireNonNull(handler);
    }

    @Override
    public int getSlots() {
        return handler.getTanks();
    }

    @Override
    @Nullable
    public GenericStack getStackInSlot(int slot) {
        // Out-of-range slots yield null instead of reaching the handler.
        if (slot < 0 || slot >= handler.getTanks()) {
            return null;
        }
        var matter = handler.getMatterInTank(slot);
        if (matter == null || matter.isEmpty()) {
            return null;
        }
        // Matter types that have no AE2 key are hidden from the network.
        var key = ReplicationMatterKey.of(matter.getMatterType());
        if (key == null) {
            return null;
        }
        // Amounts are floored to whole units, so 3.9 units shows as 3. Anything under 1, or
        // negative (clamped to 0 by max), returns null below, so fractions are never offered to
        // AE2.
        long amount = Math.max(0L, (long) Math.floor(matter.getAmount()));
        if (amount <= 0) {
            return null;
        }
        return new GenericStack(key, amount);
    }

    @Override
    public AEKeyType getKeyType() {
        return MatterKeyType.INSTANCE;
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        for (int i = 0; i < handler.getTanks(); i++) {
            var stack = getStackInSlot(i);
            if (stack == null) {
                continue;
            }
            // When only extractable stacks should be listed, a simulated one-unit extraction tests
            // each stack, and a tank that refuses it is left out.
            if (extractableOnly && extractExternal(stack.what(), 1, Actionable.SIMULATE) <= 0) {
                continue;
            }
            // The listed amount is clamped to MAX_REPORTED_AMOUNT, although getStackInSlot still
            // reports the full amount.
            out.add(stack.what(), Math.min(stack.amount(), MAX_REPORTED_AMOUNT));
        }
    }

    @Override
    protected int insertExternal(AEKey what, int amount, Actionable mode) {
        // Foreign key types and non-positive amounts insert nothing.
        if (!(what instanceof ReplicationMatterKey matterKey) || amount <= 0) {
            return 0;
        }
        var type = matterKey.resolveMatterType();
        if (type == null) {
            return 0;
        }
        var action = toFluidAction(mode);
        // The handler reports a fractional fill, which is floored and saturated to int, so a fill
        // of 7.6 reports 7.
        double filled = handler.fill(new MatterStack(type, amount), action);
        return Ints.saturatedCast((long) Math.floor(filled));
    }

    @Override
    protected int extractExternal(AEKey what, int amount, Actionable mode) {
        if (!(what instanceof ReplicationMatterKey matterKey) || amount <= 0) {
            return 0;
        }
        var type = matterKey.resolveMatterType();
        if (type == null) {
            return 0;
        }
        var action = toFluidAction(mode);
        // The first drain is simulated even in modulate mode, to learn what is available. Asking
        // for 10 with 5.7 stored simulates 5.7, and the executing drain then asks for exactly 5,
        // leaving 0.7 in the tank. A simulate call skips the second drain and reports 5.
        var drained = handler.drain(new MatterStack(type, amount), IFluidHandler.FluidAction.SIMULATE);
        // Only whole units leave the tank; draining the fraction too would lose it.
        if (drained != null && !drained.isEmpty() && action.execute()) {
            drained = handler.drain(new MatterStack(type, Math.floor(drained.getAmount())), action);
        }
        if (drained == null || drained.isEmpty()) {
            return 0;
        }
        return Ints.saturatedCast((long) Math.floor(drained.getAmount()));
    }

    @Override
    public boolean containsAnyFuzzy(Set<AEKey> keys) {
        // Unlike getStackInSlot, any non-empty tank counts here, even one holding less than one
        // unit.
        for (int i = 0; i < handler.getTanks(); i++) {
            var matter = handler.getMatterInTank(i);
            if (matter == null || matter.isEmpty()) {
                continue;
            }
            var key = ReplicationMatterKey.of(matter.getMatterType());
            if (key != null && keys.contains(key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Component getDescription() {
        return MatterKeyType.INSTANCE.getDescription();
    }

    public long insert(AEKey what, long amount, Actionable mode) {
        // Amounts beyond int range saturate to Integer.MAX_VALUE, so one call never moves more
        // than that; 5,000,000,000 becomes 2,147,483,647.
        return insertExternal(what, Ints.saturatedCast(amount), mode);
    }

    public long extract(AEKey what, long amount, Actionable mode) {
        return extractExternal(what, Ints.saturatedCast(amount), mode);
    }

    /**
     * MODULATE, the only other mode, maps to EXECUTE.
     */
    static IFluidHandler.FluidAction toFluidAction(Actionable mode) {
        return mode == Actionable.SIMULATE ? IFluidHandler.FluidAction.SIMULATE : IFluidHandler.FluidAction.EXECUTE;
    }
}
