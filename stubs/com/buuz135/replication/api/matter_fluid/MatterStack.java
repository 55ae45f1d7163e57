// Stand-in for Replication's MatterStack: an amount of one matter type.
package com.buuz135.replication.api.matter_fluid;

import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.MatterType;

public class MatterStack {

    public static final MatterStack EMPTY = new MatterStack(MatterType.EMPTY, 0);

    private final IMatterType matterType;
    private final double amount;

    public MatterStack(IMatterType matterType, double amount) {
        this.matterType = matterType == null ? MatterType.EMPTY : matterType;
        this.amount = amount;
    }

    public IMatterType getMatterType() {
        return matterType;
    }

    public double getAmount() {
        return amount;
    }

    public boolean isEmpty() {
        return matterType.equals(MatterType.EMPTY) || amount <= 0;
    }

    @Override
    public String toString() {
        return amount + "x" + matterType.getName();
    }
}
