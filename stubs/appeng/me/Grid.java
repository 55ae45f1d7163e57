// Stand-in for AE2's Grid: a set of connected nodes with storage, energy and crafting services.
package appeng.me;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.networking.storage.IStorageService;
import appeng.me.service.CraftingService;
import appeng.me.service.EnergyService;
import appeng.me.service.StorageService;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.level.Level;

/**
 * Keeps every grid with nodes in a static set and moves nodes between grids when they merge or
 * split. Each grid tick advances a per-grid counter that drives each node's tickable service, then
 * runs crafting jobs.
 */
public final class Grid implements IGrid {
    /** Every grid that has nodes. */
    private static final Set<Grid> ALL = new LinkedHashSet<>();

    private final Set<GridNode> nodes = new LinkedHashSet<>();
    private final StorageService storageService = new StorageService(this);
    private final EnergyService energyService = new EnergyService(this);
    private final CraftingService craftingService = new CraftingService(this);
    private long tickCount;

    Grid() {
        appeng.hooks.ticking.TickHandler.instance();
        ALL.add(this);
    }

    /** A snapshot of every live grid. */
    public static List<Grid> getAll() {
        return new ArrayList<>(ALL);
    }

    void add(GridNode node) {
        nodes.add(node);
        node.grid = this;
        storageService.addNode(node);
        craftingService.addNode(node);
        node.initTicking(tickCount);
    }

    void remove(GridNode node) {
        nodes.remove(node);
        storageService.removeNode(node);
        craftingService.removeNode(node);
        if (nodes.isEmpty()) {
            ALL.remove(this);
        }
    }

    /** Moves the smaller grid's nodes (and stored power) into the larger one. */
    static void merge(Grid a, Grid b) {
        if (a == b) {
            return;
        }
        Grid keep = a.nodes.size() >= b.nodes.size() ? a : b;
        Grid gone = keep == a ? b : a;
        boolean wasPowered = keep.energyService.isNetworkPowered();
        keep.energyService.addStoredPower(gone.energyService.getStoredPower());
        List<GridNode> moved = new ArrayList<>(gone.nodes);
        for (GridNode n : moved) {
            gone.nodes.remove(n);
            gone.storageService.removeNode(n);
            gone.craftingService.removeNode(n);
            keep.add(n);
        }
        ALL.remove(gone);
        for (GridNode n : moved) {
            n.notifyGridChanged();
            n.notifyState(IGridNodeListener.State.GRID_BOOT);
        }
        if (wasPowered != keep.energyService.isNetworkPowered()) {
            keep.notifyAll(IGridNodeListener.State.POWER);
        }
    }

    /** After a node left: the largest connected part keeps this grid (and its power), the others get new grids. */
    void splitIfNeeded() {
        List<Set<GridNode>> parts = new ArrayList<>();
        Set<GridNode> seen = new LinkedHashSet<>();
        for (GridNode start : nodes) {
            if (seen.contains(start)) {
                continue;
            }
            Set<GridNode> part = new LinkedHashSet<>();
            Deque<GridNode> queue = new ArrayDeque<>();
            queue.add(start);
            seen.add(start);
            while (!queue.isEmpty()) {
                GridNode n = queue.poll();
                part.add(n);
                for (GridNode c : n.connections) {
                    if (seen.add(c)) {
                        queue.add(c);
                    }
                }
            }
            parts.add(part);
        }
        if (parts.size() <= 1) {
            return;
        }
        parts.sort(Comparator.comparingInt((Set<GridNode> p) -> p.size()).reversed());
        for (int i = 1; i < parts.size(); i++) {
            Grid fresh = new Grid();
            for (GridNode n : parts.get(i)) {
                remove(n);
                fresh.add(n);
            }
            for (GridNode n : parts.get(i)) {
                n.notifyGridChanged();
                n.notifyState(IGridNodeListener.State.GRID_BOOT);
            }
        }
    }

    void notifyAll(IGridNodeListener.State state) {
        for (GridNode n : new ArrayList<>(nodes)) {
            n.notifyState(state);
        }
    }

    /** Called by EnergyService when the grid gains or loses power. */
    public void onPowerStateChanged() {
        notifyAll(IGridNodeListener.State.POWER);
    }

    /** The level of this grid's nodes (null if none has one). */
    public Level getLevel() {
        for (GridNode n : nodes) {
            if (n.getLevel() != null) {
                return n.getLevel();
            }
        }
        return null;
    }

    /** One grid tick: runs the IGridTickable services that are due. */
    public void tick() {
        tickCount++;
        for (GridNode n : new ArrayList<>(nodes)) {
            if (n.grid == this) {
                n.tick(tickCount);
            }
        }
        appeng.crafting.execution.CraftingCpuLogic.tickJobs(this);
    }

    public Set<GridNode> getGridNodes() {
        return Collections.unmodifiableSet(nodes);
    }

    @Override
    public IStorageService getStorageService() {
        return storageService;
    }

    @Override
    public IEnergyService getEnergyService() {
        return energyService;
    }

    @Override
    public ICraftingService getCraftingService() {
        return craftingService;
    }

    @Override
    public <T> Set<T> getMachines(Class<T> machineClass) {
        Set<T> result = new LinkedHashSet<>();
        for (GridNode n : nodes) {
            Object owner = n.getOwner();
            if (owner != null && owner.getClass() == machineClass) {
                result.add(machineClass.cast(owner));
            }
        }
        return result;
    }

    @Override
    public Iterable<IGridNode> getNodes() {
        return new ArrayList<IGridNode>(nodes);
    }

    @Override
    public boolean isEmpty() {
        return nodes.isEmpty();
    }

    @Override
    public String toString() {
        return "Grid{" + nodes.size() + " nodes}";
    }
}
