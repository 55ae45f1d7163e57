// Stand-in for AE2's GridNode: a live node with its connections, in exactly one Grid.
package appeng.me;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.AECapabilities;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.blockentity.grid.AENetworkedBlockEntity;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.api.networking.ticking.TickingRequest;
import appeng.api.stacks.AEItemKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * How nodes join (kept plain):
 * <ul>
 * <li>A new node starts alone in a new {@link Grid}.</li>
 * <li>An in-world node connects, for each side it is exposed on, to the node that the neighbouring
 * {@link IInWorldGridNodeHost} returns from {@code getGridNode(opposite side)} (if any). Whichever
 * of two neighbours is created second makes the connection.</li>
 * <li>{@link appeng.api.networking.GridHelper#createConnection} connects any two nodes.</li>
 * <li>Connected nodes share one grid (grids merge); destroying a node disconnects it and splits
 * its grid into the connected parts that remain.</li>
 * </ul>
 * Channels are always granted; a node is online when its grid has stored power.
 */
public final class GridNode implements IGridNode {
    private final ManagedGridNode managed;
    private final Level level;
    @Nullable
    private final BlockPos pos;
    final Set<GridNode> connections = new LinkedHashSet<>();
    Grid grid;
    private boolean destroyed;

    // ticking state for an IGridTickable service
    @Nullable
    TickingRequest tickingRequest;
    int tickRate;
    boolean tickSleeping;
    long lastTickCall;

    GridNode(ManagedGridNode managed, Level level, @Nullable BlockPos pos) {
        this.managed = managed;
        this.level = level;
        this.pos = pos;
    }

    /** Puts the node in a new grid and connects it to its in-world neighbours. */
    void start() {
        new Grid().add(this);
        notifyState(IGridNodeListener.State.GRID_BOOT);
        connectToNeighbours();
    }

    /** Connects to the nodes of neighbouring in-world hosts on the exposed sides. */
    void connectToNeighbours() {
        if (destroyed || !managed.isInWorldNode() || pos == null || level == null) {
            return;
        }
        for (Direction side : managed.getExposedOnSides()) {
            BlockPos neighbourPos = pos.relative(side);
            // Hosts are found through the capability; AE2's own cable bus and networked blocks answer for themselves.
            IInWorldGridNodeHost host = level.getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, neighbourPos, null);
            BlockEntity be = level.getBlockEntity(neighbourPos);
            if (host == null && (be instanceof CableBusBlockEntity || be instanceof AENetworkedBlockEntity)) {
                host = (IInWorldGridNodeHost) be;
            }
            if (host != null) {
                IGridNode other = host.getGridNode(side.getOpposite());
                if (other instanceof GridNode g && g != this && !g.destroyed && !connections.contains(g)) {
                    connect(this, g);
                }
            }
        }
    }

    /** Connects a and b; throws IllegalStateException if they are the same, destroyed or already connected. */
    public static void connect(GridNode a, GridNode b) {
        if (a == b || a.destroyed || b.destroyed) {
            throw new IllegalStateException("Cannot connect " + a + " to " + b);
        }
        if (a.connections.contains(b)) {
            throw new IllegalStateException("Nodes are already connected");
        }
        a.connections.add(b);
        b.connections.add(a);
        Grid.merge(a.grid, b.grid);
    }

    void destroy() {
        if (destroyed) {
            return;
        }
        destroyed = true;
        List<GridNode> neighbours = new ArrayList<>(connections);
        for (GridNode n : neighbours) {
            n.connections.remove(this);
        }
        connections.clear();
        Grid old = grid;
        old.remove(this);
        old.splitIfNeeded();
    }

    boolean isDestroyed() {
        return destroyed;
    }

    ManagedGridNode getManaged() {
        return managed;
    }

    void notifyState(IGridNodeListener.State state) {
        managed.notifyState(this, state);
    }

    void notifyGridChanged() {
        managed.notifyGridChanged(this);
    }

    /** Starts or restarts ticking for an IGridTickable service. */
    void initTicking(long now) {
        IGridTickable tickable = getService(IGridTickable.class);
        if (tickable == null) {
            tickingRequest = null;
            return;
        }
        tickingRequest = tickable.getTickingRequest(this);
        tickRate = Math.max(1, tickingRequest.minTickRate());
        tickSleeping = tickingRequest.isSleeping();
        lastTickCall = now;
    }

    void tick(long now) {
        if (tickingRequest == null || tickSleeping || destroyed) {
            return;
        }
        if (now - lastTickCall < tickRate) {
            return;
        }
        IGridTickable tickable = getService(IGridTickable.class);
        if (tickable == null) {
            return;
        }
        int since = (int) (now - lastTickCall);
        lastTickCall = now;
        TickRateModulation mod = tickable.tickingRequest(this, since);
        if (mod == TickRateModulation.SLEEP) {
            tickSleeping = true;
        } else if (mod == TickRateModulation.FASTER) {
            tickRate = Math.max(Math.max(1, tickingRequest.minTickRate()), tickRate / 2);
        }
    }

    @Override
    public IGrid getGrid() {
        return grid;
    }

    @Override
    public Object getOwner() {
        return managed.getOwner();
    }

    @Override
    public Level getLevel() {
        return level;
    }

    @Override
    public BlockPos getPos() {
        return pos;
    }

    @Override
    @Nullable
    public <T> T getService(Class<T> serviceClass) {
        return managed.getService(serviceClass);
    }

    public Set<GridFlags> getFlags() {
        return Collections.unmodifiableSet(EnumSet.copyOf(managed.getFlags()));
    }

    public double getIdlePowerUsage() {
        return managed.getIdlePowerUsage();
    }

    @Nullable
    public AEItemKey getVisualRepresentation() {
        return managed.getVisualRepresentation();
    }

    @Nullable
    public UUID getOwningPlayer() {
        return managed.getOwningPlayer();
    }

    @Override
    public boolean isPowered() {
        return !destroyed && grid.getEnergyService().isNetworkPowered();
    }

    @Override
    public boolean isOnline() {
        return isPowered();
    }

    @Override
    public Iterable<IGridNode> getConnectedNodes() {
        return Collections.unmodifiableSet(new LinkedHashSet<IGridNode>(connections));
    }

    @Override
    public String toString() {
        return "GridNode{" + managed.getTagName() + "@" + pos + "}";
    }
}
