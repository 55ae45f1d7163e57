// Stand-in for Titanium's network graph: the elements that make up one network.
package com.hrznstudio.titanium.block_network;

import com.hrznstudio.titanium.block_network.element.NetworkElement;

import java.util.LinkedHashSet;
import java.util.Set;

public class NetworkGraph {

    private final Set<NetworkElement> elements = new LinkedHashSet<>();

    public Set<NetworkElement> getElements() {
        return elements;
    }
}
