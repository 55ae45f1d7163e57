// Stand-in for Replication's IMatterTanksSupplier: a network member whose tanks hold matter for the network.
package com.buuz135.replication.api.network;

import com.buuz135.replication.api.matter_fluid.IMatterTank;

import java.util.List;

public interface IMatterTanksSupplier {

    List<? extends IMatterTank> getTanks();
}
