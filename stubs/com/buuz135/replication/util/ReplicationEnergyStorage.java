// Stand-in for Replication's ReplicationEnergyStorage: a network's FE buffer.
package com.buuz135.replication.util;

public class ReplicationEnergyStorage {

    private final int capacity;
    private int energy;

    public ReplicationEnergyStorage(int capacity) {
        this.capacity = capacity;
    }

    public int getEnergyStored() {
        return energy;
    }

    public int getMaxEnergyStored() {
        return capacity;
    }

    /** Returns the FE accepted; stores it unless simulating. */
    public int receiveEnergy(int maxReceive, boolean simulate) {
        int accepted = Math.max(0, Math.min(maxReceive, capacity - energy));
        if (!simulate) {
            energy += accepted;
        }
        return accepted;
    }

}
