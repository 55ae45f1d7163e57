/*
 * Block entity for each chamber frame, holding an AE2 grid node exposed on all sides that exists
 * only while the frame lies inside a formed replication unit's box. The online flag drives the
 * node: going online creates it, going offline destroys it and prepares a fresh managed node, and
 * getGridNode returns null while offline. A frame decides its own state on its first tick and when
 * placed, by scanning for a formed unit whose last box contains it. Units push state to whole
 * boxes through setFramesInBox, and static fields shared by all frames skip repeated box updates
 * within one game tick.
 */
package net.galtatec.repae2bridge.block.entity;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.stacks.AEItemKey;
import appeng.api.util.AECableType;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.galtatec.repae2bridge.block.chamber.ChamberStructure;
import net.galtatec.repae2bridge.block.custom.ChamberFrameBlock;

import org.jetbrains.annotations.Nullable;

public class ChamberFrameBlockEntity extends BlockEntity implements IInWorldGridNodeHost {
    /**
     * After destroy, or when create throws, this is swapped for a fresh managed node from
     * createMainNode.
     */
    private IManagedGridNode mainNode = createMainNode();
    /**
     * Starts false, so a loaded frame exposes no node until refreshChamberLink sets it.
     */
    private boolean chamberOnline;

    /**
     * Skips repeating the same box update more than once within a single tick.
     */
    private static long lastBoxKey = Long.MIN_VALUE;
    /**
     * Being static, these are shared by every frame and remember only the latest box call; any
     * different box, tick or flag in between lets the next call run.
     */
    private static long lastBoxTick = Long.MIN_VALUE;
    private static boolean lastBoxOnline;

    public ChamberFrameBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.CHAMBER_FRAME_BE.get(), pos, blockState);
    }

    /**
     * The node draws no idle power, has no item shown for it and saves under the tag
     * chamber_frame. Its listener marks this block entity changed when AE2 asks to save node data.
     */
    private IManagedGridNode createMainNode() {
        return GridHelper.createManagedNode(this, new IGridNodeListener<ChamberFrameBlockEntity>() {
                    @Override
                    public void onSaveChanges(ChamberFrameBlockEntity nodeOwner, IGridNode node) {
                        nodeOwner.setChanged();
                    }
                })
                .setVisualRepresentation((AEItemKey) null)
                .setIdlePowerUsage(0.0)
                .setInWorldNode(true)
                .setExposedOnSides(EnumSet.allOf(Direction.class))
                .setTagName("chamber_frame");
    }

    public void setChamberOnline(boolean online) {
        if (level == null || level.isClientSide()) {
            return;
        }
        // Nothing changes when the flag already matches, except when online is requested and the
        // node is not ready, in which case ensureAe2Node runs again.
        if (online == chamberOnline && (!online || mainNode.isReady())) {
            return;
        }
        chamberOnline = online;
        if (chamberOnline) {
            ensureAe2Node();
        } else {
            destroyAe2Node();
        }
        setChanged();
    }

    /** Refresh AE2 link from the unit that owns this frame's rectangular box. */
    public void refreshChamberLink() {
        if (level == null || level.isClientSide()) {
            return;
        }
        // Online exactly when some formed unit within the scan range has a last box containing
        // this frame.
        setChamberOnline(isNearFormedUnit());
    }

    private boolean isNearFormedUnit() {
        if (level == null) {
            return false;
        }
        // Scans a 15 by 15 by 15 cube, offsets -7 to 7 on each axis, which is 3375 positions. A
        // formed unit farther away is not found even if its box contains this frame.
        int r = 7;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    cursor.set(worldPosition.getX() + dx, worldPosition.getY() + dy, worldPosition.getZ() + dz);
                    if (level.getBlockEntity(cursor) instanceof ReplicationUnitBlockEntity unit && unit.isFormed()) {
                        ChamberStructure.FormedBox box = unit.getLastBox();
                        if (box != null && contains(box, worldPosition)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Bounds are inclusive at both ends. For a box from (0,0,0) to (4,4,4), position (4,0,2) is
     * inside and (5,0,2) is not.
     */
    private static boolean contains(ChamberStructure.FormedBox box, BlockPos pos) {
        return pos.getX() >= box.min().getX() && pos.getX() <= box.max().getX()
                && pos.getY() >= box.min().getY() && pos.getY() <= box.max().getY()
                && pos.getZ() >= box.min().getZ() && pos.getZ() <= box.max().getZ();
    }

    private void ensureAe2Node() {
        // A node that exists but is not ready yet is left to become ready; creating it again
        // would throw.
        if (level == null || level.isClientSide() || mainNode.getNode() != null) {
            return;
        }
        // If this managed node was already used, create throws IllegalStateException, and a new
        // managed node is built and created instead.
        try {
            mainNode.create(level, worldPosition);
        } catch (IllegalStateException alreadyUsed) {
            mainNode = createMainNode();
            mainNode.create(level, worldPosition);
        }
    }

    private void destroyAe2Node() {
        if (mainNode.getNode() != null) {
            mainNode.destroy();
        }
        // Leaves a managed node that has not been created, so a later ensureAe2Node can create it.
        mainNode = createMainNode();
    }

    public boolean isChamberOnline() {
        return chamberOnline;
    }

    public void setOwningPlayer(Player player) {
        if (player != null) {
            mainNode.setOwningPlayer(player);
        }
    }

    @Nullable
    public IGridNode getMainGridNode() {
        return mainNode.getNode();
    }

    @Override
    public void clearRemoved() {
        super.clearRemoved();
        // GridHelper defers refreshChamberLink to this block entity's first tick instead of
        // running it during loading.
        GridHelper.onFirstTick(this, ChamberFrameBlockEntity::onReady);
    }

    private void onReady() {
        refreshChamberLink();
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // chamberOnline is left as it is. If this instance comes back, the first-tick refresh
        // finds the node not ready and calls ensureAe2Node, which replaces the used managed node
        // when create throws.
        if (mainNode.getNode() != null) {
            mainNode.destroy();
        }
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        // The same node teardown as removal, again keeping the online flag.
        if (mainNode.getNode() != null) {
            mainNode.destroy();
        }
    }

    @Override
    @Nullable
    public IGridNode getGridNode(Direction dir) {
        // Offline frames hide any node from AE2 connection lookups.
        return chamberOnline ? mainNode.getNode() : null;
    }

    @Override
    public AECableType getCableConnectionType(Direction dir) {
        return AECableType.SMART;
    }

    /** Sync online state for every frame in a formed box. */
    public static void setFramesInBox(Level level, ChamberStructure.FormedBox box, boolean online) {
        if (level.isClientSide()) {
            return;
        }
        long tick = level.getGameTime();
        // Packs both corners into one long that identifies the box for the same-tick check.
        long key = box.min().asLong() * 31L ^ box.max().asLong();
        // Example: two calls in tick 100 with the same box and online true update the frames only
        // once, while a call with online false in that tick still runs.
        if (tick == lastBoxTick && key == lastBoxKey && online == lastBoxOnline) {
            return;
        }
        lastBoxTick = tick;
        lastBoxKey = key;
        lastBoxOnline = online;

        // Visits every position in the inclusive box and skips blocks that are not frames. A frame
        // block without its block entity gets a new one before its flag is set.
        BlockPos.betweenClosedStream(box.min(), box.max()).forEach(pos -> {
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof ChamberFrameBlock)) {
                return;
            }
            if (!(level.getBlockEntity(pos) instanceof ChamberFrameBlockEntity)) {
                level.setBlockEntity(new ChamberFrameBlockEntity(pos, state));
            }
            if (level.getBlockEntity(pos) instanceof ChamberFrameBlockEntity frame) {
                frame.setChamberOnline(online);
            }
        });
    }

    /** @deprecated Prefer {@link #setFramesInBox} with explicit online flag. */
    @Deprecated
    public static void refreshFramesInBox(Level level, ChamberStructure.FormedBox box) {
        // Same as setFramesInBox with online set to true.
        setFramesInBox(level, box, true);
    }
}
