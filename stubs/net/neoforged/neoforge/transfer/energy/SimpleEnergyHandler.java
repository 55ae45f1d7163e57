// Stand-in for NeoForge's SimpleEnergyHandler: an int energy store with capacity and per-call insert/extract limits.
package net.neoforged.neoforge.transfer.energy;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class SimpleEnergyHandler implements EnergyHandler {
    protected final int capacity;
    protected final int maxInsert;
    protected final int maxExtract;
    protected int energy;

    public SimpleEnergyHandler(int capacity, int maxInsert, int maxExtract) {
        this.capacity = capacity;
        this.maxInsert = maxInsert;
        this.maxExtract = maxExtract;
    }

    /** Sets the stored amount as given (no clamping). */
    public void set(int amount) {
        int previous = energy;
        energy = amount;
        onEnergyChanged(previous);
    }

    protected void onEnergyChanged(int previousAmount) {
    }

    @Override
    public long getAmountAsLong() {
        return energy;
    }

    @Override
    public long getCapacityAsLong() {
        return capacity;
    }

    @Override
    public int insert(int amount, TransactionContext transaction) {
        int n = Math.min(Math.min(amount, maxInsert), capacity - energy);
        if (n <= 0) return 0;
        change(energy + n, transaction);
        return n;
    }

    @Override
    public int extract(int amount, TransactionContext transaction) {
        int n = Math.min(Math.min(amount, maxExtract), energy);
        if (n <= 0) return 0;
        change(energy - n, transaction);
        return n;
    }

    private void change(int next, TransactionContext transaction) {
        int previous = energy;
        energy = next;
        if (transaction == null) {
            onEnergyChanged(previous);
            return;
        }
        transaction.addUndo(() -> energy = previous);
        transaction.addRootCommit(this, () -> onEnergyChanged(previous));
    }

    /** Writes the amount under the key "energy". */
    public void serialize(ValueOutput output) {
        output.putInt("energy", energy);
    }

    /** Reads the amount from the key "energy"; an absent key keeps the current amount. */
    public void deserialize(ValueInput input) {
        energy = input.getIntOr("energy", energy);
    }
}
