// Stand-in for Replication's IMatterTanksConsumer: a network member that takes matter into its tanks, with a priority.
package com.buuz135.replication.api.network;

import com.buuz135.replication.api.matter_fluid.IMatterTank;

import java.util.List;

public interface IMatterTanksConsumer {

    List<? extends IMatterTank> getTanks();

    int getPriority();
}
