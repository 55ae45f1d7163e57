// Stand-in for Replication's DefaultMatterNetworkElement: a plain member of a matter network.
package com.buuz135.replication.network;

import com.hrznstudio.titanium.block_network.Network;
import com.hrznstudio.titanium.block_network.element.NetworkElement;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class DefaultMatterNetworkElement extends NetworkElement {

    public DefaultMatterNetworkElement(Level level, BlockPos pos) {
        super(level, pos);
    }

    @Override
    public Network createNetwork(String id) {
        return new MatterNetwork(id);
    }
}
