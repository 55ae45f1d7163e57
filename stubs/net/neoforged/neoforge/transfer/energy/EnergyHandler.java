// Stand-in for NeoForge's EnergyHandler: an energy (FE) store with insert and extract.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface EnergyHandler {
    long getAmountAsLong();

    long getCapacityAsLong();

    /** Inserts up to amount; returns how much went in. */
    int insert(int amount, TransactionContext transaction);

    /** Extracts up to amount; returns how much came out. */
    int extract(int amount, TransactionContext transaction);
}
