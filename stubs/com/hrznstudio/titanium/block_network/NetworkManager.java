// Stand-in for Titanium's NetworkManager: the block networks of one level, kept by element position.
package com.hrznstudio.titanium.block_network;

import com.hrznstudio.titanium.block_network.element.NetworkElement;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

public class NetworkManager {

    /**
     * The managers, with every element and network they hold, live only in this in-memory map
     * keyed weakly by level and are never written to disk, so all networks here are rebuilt as
     * block entities load; Titanium's NetworkManager is saved level data, so its networks are
     * stored with the world.
     */
    private static final Map<Level, NetworkManager> MANAGERS = new WeakHashMap<>();

    static {
        // The networks of a level tick after its block entities.
        NeoForge.EVENT_BUS.addListener(LevelTickEvent.Post.class, event -> {
            NetworkManager manager;
            synchronized (MANAGERS) {
                manager = MANAGERS.get(event.getLevel());
            }
            if (manager != null) {
                manager.tick();
            }
        });
    }

    private final Level level;
    private final Map<BlockPos, NetworkElement> elements = new HashMap<>();
    private final Map<String, Network> networks = new LinkedHashMap<>();

    private NetworkManager(Level level) {
        this.level = level;
    }

    public static NetworkManager get(Level level) {
        synchronized (MANAGERS) {
            return MANAGERS.computeIfAbsent(level, NetworkManager::new);
        }
    }

    public NetworkElement getElement(BlockPos pos) {
        return elements.get(pos);
    }

    /** Adds the element, joining (and merging) the networks of neighbours it links with, or starting a new network. */
    public void addElement(NetworkElement element) {
        BlockPos pos = element.getPos();
        if (elements.containsKey(pos)) {
            throw new IllegalStateException("Network element already present at " + pos);
        }
        elements.put(pos, element);
        Network target = null;
        for (Direction direction : Direction.values()) {
            NetworkElement neighbour = elements.get(pos.relative(direction));
            if (neighbour == null || neighbour.getNetwork() == null || !links(element, neighbour, direction)) continue;
            Network other = neighbour.getNetwork();
            if (target == null) {
                target = other;
            } else if (other != target) {
                merge(target, other);
            }
        }
        if (target == null) {
            target = element.createNetwork(UUID.randomUUID().toString());
            networks.put(target.getId(), target);
        }
        element.setNetwork(target);
        target.addElement(element);
    }

    /** Removes the element at pos; what is left of its network is split into its connected parts. */
    public void removeElement(BlockPos pos) {
        NetworkElement element = elements.remove(pos);
        if (element == null) {
            throw new IllegalStateException("No network element at " + pos);
        }
        Network network = element.getNetwork();
        if (network == null) return;
        network.removeElement(element);
        List<NetworkElement> left = new ArrayList<>(network.getGraph().getElements());
        if (left.isEmpty()) {
            networks.remove(network.getId());
            return;
        }
        Set<NetworkElement> kept = connectedFrom(left.get(0));
        for (NetworkElement start : left) {
            if (kept.contains(start) || start.getNetwork() != network) continue;
            Network split = start.createNetwork(UUID.randomUUID().toString());
            networks.put(split.getId(), split);
            for (NetworkElement moved : connectedFrom(start)) {
                network.removeElement(moved);
                moved.setNetwork(split);
                split.addElement(moved);
            }
        }
    }

    /** Ticks every network of this level. */
    public void tick() {
        for (Network network : new ArrayList<>(networks.values())) {
            network.update(level);
        }
    }

    public List<Network> getNetworks() {
        return new ArrayList<>(networks.values());
    }

    private void merge(Network into, Network from) {
        for (NetworkElement moved : new ArrayList<>(from.getGraph().getElements())) {
            from.removeElement(moved);
            moved.setNetwork(into);
            into.addElement(moved);
        }
        into.onMergedWith(from);
        networks.remove(from.getId());
    }

    private static boolean links(NetworkElement a, NetworkElement b, Direction fromAToB) {
        return a.canConnectFrom(fromAToB) && b.canConnectFrom(fromAToB.getOpposite());
    }

    private Set<NetworkElement> connectedFrom(NetworkElement start) {
        Set<NetworkElement> seen = new LinkedHashSet<>();
        Deque<NetworkElement> todo = new ArrayDeque<>();
        seen.add(start);
        todo.add(start);
        while (!todo.isEmpty()) {
            NetworkElement current = todo.poll();
            for (Direction direction : Direction.values()) {
                NetworkElement next = elements.get(current.getPos().relative(direction));
                if (next == null || next.getNetwork() != start.getNetwork() || seen.contains(next)) continue;
                if (!links(current, next, direction)) continue;
                seen.add(next);
                todo.add(next);
            }
        }
        return seen;
    }
}
