// Stand-in for Titanium's Network: a connected group of network elements, known by an id.
package com.hrznstudio.titanium.block_network;

import com.hrznstudio.titanium.block_network.element.NetworkElement;

import net.minecraft.world.level.Level;

public class Network {

    private final String id;
    private final NetworkGraph graph = new NetworkGraph();

    public Network(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public NetworkGraph getGraph() {
        return graph;
    }

    public void addElement(NetworkElement element) {
        graph.getElements().add(element);
    }

    public void removeElement(NetworkElement element) {
        graph.getElements().remove(element);
    }

    /** Called when another network is merged into this one, after its elements moved here. */
    public void onMergedWith(Network other) {
    }

    /** One game tick of the network (the level ticks its NetworkManager). */
    public void update(Level level) {
    }
}
