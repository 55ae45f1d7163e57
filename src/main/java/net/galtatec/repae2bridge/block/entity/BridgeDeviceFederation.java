/*
 * Lets a Replication matter network reach pending tasks in other matter networks joined to it
 * through AE2 bridges on a shared AE2 grid. peerNetworks walks the source network's graph to find
 * bridge block entities and bridge cable parts and gathers their AE2 grids. It then scans every
 * node of those grids for bridges and collects the matter networks they hold, leaving out the
 * source by id. findPendingTask checks the home network first and asks peers only when the
 * federation config flag is on.
 */
package net.galtatec.repae2bridge.block.entity;

import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;

import com.buuz135.replication.api.task.IReplicationTask;
import com.buuz135.replication.network.MatterNetwork;
import com.hrznstudio.titanium.block_network.element.NetworkElement;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.galtatec.repae2bridge.Config;
import net.galtatec.repae2bridge.mixin.MatterNetworkAccessor;
import net.galtatec.repae2bridge.parts.CableRepAe2BridgePart;

import org.jetbrains.annotations.Nullable;

/** Shared lookup for federating devices across bridges sharing the same AE2 grid. */
public final class BridgeDeviceFederation {

    private BridgeDeviceFederation() {
    }

    /**
     * Reads the chip supplier list through a mixin accessor. A null network or a null list yields
     * an empty immutable list.
     */
    public static List<NetworkElement> localChipSuppliers(@Nullable MatterNetwork network) {
        if (network == null) {
            return List.of();
        }
        List<NetworkElement> raw = ((MatterNetworkAccessor) network).rep_ae2_bridge$getChipSuppliersRaw();
        return raw != null ? raw : List.of();
    }

    /**
     * Pairs a task with the network whose task manager holds it, so callers act on that network.
     */
    public record PendingTaskRef(IReplicationTask task, MatterNetwork network) {
    }

    @Nullable
    public static PendingTaskRef findPendingTask(@Nullable MatterNetwork home, @Nullable UUID taskId) {
        if (home == null || taskId == null) {
            return null;
        }
        String id = taskId.toString();
        IReplicationTask local = home.getTaskManager().getPendingTasks().get(id);
        if (local != null) {
            return new PendingTaskRef(local, home);
        }
        if (!Config.federateDevicesAcrossAe2) {
            return null;
        }
        for (MatterNetwork peer : peerNetworks(home)) {
            IReplicationTask peerTask = peer.getTaskManager().getPendingTasks().get(id);
            if (peerTask != null) {
                return new PendingTaskRef(peerTask, peer);
            }
        }
        return null;
    }

    /**
     * Gives an empty list when federation is off, when the source is null or when it touches no
     * AE2 grid. Otherwise peers come in discovery order without duplicates, because the
     * LinkedHashSet keeps first insertion.
     */
    public static List<MatterNetwork> peerNetworks(@Nullable MatterNetwork source) {
        if (source == null || !Config.federateDevicesAcrossAe2) {
            return List.of();
        }
        Set<IGrid> grids = collectAe2Grids(source);
        if (grids.isEmpty()) {
            return List.of();
        }
        String sourceId = source.getId();
        Set<MatterNetwork> peers = new LinkedHashSet<>();
        for (IGrid grid : grids) {
            collectPeersFromGrid(grid, sourceId, peers);
        }
        return new ArrayList<>(peers);
    }

    private static void collectPeersFromGrid(IGrid grid, String sourceId, Set<MatterNetwork> peers) {
        // Node owners that are neither bridge block entities nor bridge cable parts are ignored.
        for (IGridNode node : grid.getNodes()) {
            Object owner = node.getOwner();
            if (owner instanceof RepAE2BridgeBlockEntity bridge) {
                MatterNetwork network = bridge.getNetwork();
                // Networks are compared by id, so a second bridge that also belongs to the source
                // network does not add it as a peer.
                if (network != null && !Objects.equals(network.getId(), sourceId)) {
                    peers.add(network);
                }
            } else if (owner instanceof CableRepAe2BridgePart cable) {
                MatterNetwork network = resolveCableNetwork(cable);
                if (network != null && !Objects.equals(network.getId(), sourceId)) {
                    peers.add(network);
                }
            }
        }
    }

    private static Set<IGrid> collectAe2Grids(MatterNetwork source) {
        Set<IGrid> grids = new LinkedHashSet<>();
        // A network without a graph has no elements to inspect, so it has no grids.
        if (source.getGraph() == null) {
            return grids;
        }
        for (NetworkElement element : source.getGraph().getElements()) {
            Level level = element.getLevel();
            BlockPos pos = element.getPos();
            // Elements with no level or an unloaded position are skipped before their block entity
            // is read.
            if (level == null || !level.isLoaded(pos)) {
                continue;
            }
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof RepAE2BridgeBlockEntity bridge) {
                addGrid(grids, bridge.getActionableNode());
            } else if (be instanceof IPartHost host) {
                // A part host can carry a part on each of the six sides, so every side is checked,
                // and each bridge cable found adds its grid.
                for (Direction side : Direction.values()) {
                    IPart part = host.getPart(side);
                    if (part instanceof CableRepAe2BridgePart cable) {
                        addCableGrid(grids, cable);
                    }
                }
            }
        }
        return grids;
    }

    private static void addCableGrid(Set<IGrid> grids, CableRepAe2BridgePart cable) {
        // Uses the grid from the cable's managed main node first and falls back to its grid node
        // when that is null.
        IGrid managed = cable.getMainNode().getGrid();
        if (managed != null) {
            grids.add(managed);
        } else {
            addGrid(grids, cable.getGridNode());
        }
    }

    @Nullable
    private static MatterNetwork resolveCableNetwork(CableRepAe2BridgePart cable) {
        MatterNetwork network = cable.getMatterNetwork();
        if (network != null) {
            return network;
        }
        // If the cable has no matter network yet, it is asked to register one and is then read
        // again; the result may still be null.
        cable.ensureMatterNetworkRegistered();
        return cable.getMatterNetwork();
    }

    private static void addGrid(Set<IGrid> grids, @Nullable IGridNode node) {
        if (node == null) {
            return;
        }
        IGrid grid = node.getGrid();
        if (grid != null) {
            grids.add(grid);
        }
    }
}
