// Stand-in for AE2's ManagedGridNode: holds a node's settings and creates/destroys the live GridNode.
package appeng.me;

import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IManagedGridNode;
import appeng.api.stacks.AEItemKey;

import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jetbrains.annotations.Nullable;

/**
 * Keeps a node's settings and listener, creates the live GridNode from them, and routes its state
 * and grid-change events to the owner.
 */
public final class ManagedGridNode implements IManagedGridNode {
    private final Object owner;
    private final IGridNodeListener<Object> listener;
    private final EnumSet<GridFlags> flags = EnumSet.noneOf(GridFlags.class);
    private final Map<Class<?>, Object> services = new LinkedHashMap<>();
    private double idlePowerUsage = 1.0;
    private boolean inWorldNode;
    private Set<Direction> exposedOnSides = EnumSet.allOf(Direction.class);
    private String tagName = "gn";
    @Nullable
    private AEItemKey visualRepresentation;
    @Nullable
    private UUID owningPlayer;
    @Nullable
    private GridNode node;

    @SuppressWarnings("unchecked")
    public <T> ManagedGridNode(T owner, IGridNodeListener<T> listener) {
        this.owner = owner;
        this.listener = (IGridNodeListener<Object>) listener;
    }

    @Override
    public IManagedGridNode setFlags(GridFlags... newFlags) {
        flags.clear();
        Collections.addAll(flags, newFlags);
        return this;
    }

    @Override
    public IManagedGridNode setIdlePowerUsage(double usagePerTick) {
        this.idlePowerUsage = usagePerTick;
        return this;
    }

    @Override
    public IManagedGridNode setInWorldNode(boolean inWorldNode) {
        this.inWorldNode = inWorldNode;
        return this;
    }

    /** Changing the sides of a live node connects it to newly exposed neighbours. */
    @Override
    public IManagedGridNode setExposedOnSides(Set<Direction> sides) {
        this.exposedOnSides = sides.isEmpty() ? EnumSet.noneOf(Direction.class) : EnumSet.copyOf(sides);
        if (node != null) {
            node.connectToNeighbours();
        }
        return this;
    }

    @Override
    public IManagedGridNode setTagName(String tagName) {
        this.tagName = tagName;
        return this;
    }

    @Override
    public IManagedGridNode setVisualRepresentation(@Nullable ItemLike item) {
        this.visualRepresentation = item == null ? null : AEItemKey.of(item);
        return this;
    }

    @Override
    public IManagedGridNode setVisualRepresentation(@Nullable AEItemKey key) {
        this.visualRepresentation = key;
        return this;
    }

    @Override
    public <T> IManagedGridNode addService(Class<T> serviceClass, T service) {
        services.put(serviceClass, service);
        return this;
    }

    @Override
    public IManagedGridNode setOwningPlayer(Player player) {
        this.owningPlayer = player == null ? null : player.getUUID();
        return this;
    }

    /** Creates the live node; throws IllegalStateException while a node already exists (create again after destroy is allowed). */
    @Override
    public void create(Level level, @Nullable BlockPos pos) {
        if (node != null) {
            throw new IllegalStateException("Grid node already created: " + node);
        }
        node = new GridNode(this, level, pos == null ? null : pos.immutable());
        node.start();
    }

    @Override
    public void destroy() {
        if (node != null) {
            GridNode n = node;
            node = null;
            n.destroy();
        }
    }

    @Override
    public boolean isReady() {
        return node != null;
    }

    @Override
    public boolean isPowered() {
        return node != null && node.isPowered();
    }

    @Override
    public boolean isOnline() {
        return node != null && node.isOnline();
    }

    @Override
    public boolean isActive() {
        return isOnline();
    }

    @Override
    @Nullable
    public IGridNode getNode() {
        return node;
    }

    @Override
    @Nullable
    public IGrid getGrid() {
        return node == null ? null : node.getGrid();
    }

    /** Nothing of the node itself is saved here (grids are rebuilt from the world). */
    @Override
    public void serialize(ValueOutput output) {
    }

    /**
     * Reads nothing, unlike AE2, which restores the node's saved data, such as its owning player.
     */
    @Override
    public void deserialize(ValueInput input) {
    }

    void notifyState(GridNode n, IGridNodeListener.State state) {
        listener.onStateChanged(owner, n, state);
    }

    void notifyGridChanged(GridNode n) {
        listener.onGridChanged(owner, n);
    }

    Object getOwner() {
        return owner;
    }

    @Nullable
    <T> T getService(Class<T> serviceClass) {
        return serviceClass.cast(services.get(serviceClass));
    }

    Set<GridFlags> getFlags() {
        return flags;
    }

    double getIdlePowerUsage() {
        return idlePowerUsage;
    }

    boolean isInWorldNode() {
        return inWorldNode;
    }

    Set<Direction> getExposedOnSides() {
        return exposedOnSides;
    }

    String getTagName() {
        return tagName;
    }

    @Nullable
    AEItemKey getVisualRepresentation() {
        return visualRepresentation;
    }

    @Nullable
    UUID getOwningPlayer() {
        return owningPlayer;
    }
}
