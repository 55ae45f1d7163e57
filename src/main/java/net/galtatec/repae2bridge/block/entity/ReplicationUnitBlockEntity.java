/*
 * Drives one block of a replication chamber multiblock. It detects whether a chamber has formed
 * around it, joins the AE2 grid as part of that multiblock and, when it is the chamber's leader
 * unit, runs replication jobs that turn bridge matter into items. The server tick does job work
 * and visual refresh for the leader on every tick, and every 20 ticks it rechecks the structure,
 * which creates or destroys the AE2 node and marks frame blocks. A job starts through tryStartJob
 * and then finishes either in batches straight into AE2 (no task id) or one item at a time against
 * a bridge replication task. The leader copies its mode and online state to every unit in the box,
 * and clients get only formed, mode and online, which they blend between for rendering.
 */
package net.galtatec.repae2bridge.block.entity;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.GridFlags;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridMultiblock;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.stacks.AEItemKey;
import appeng.api.util.AECableType;
import appeng.blockentity.crafting.CraftingCubeModelData;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.model.data.ModelData;
import net.galtatec.repae2bridge.Config;
import net.galtatec.repae2bridge.ae2.BridgeHostLookup;
import net.galtatec.repae2bridge.ae2.IAe2BridgeCraftHost;
import net.galtatec.repae2bridge.block.chamber.ChamberAe2Display;
import net.galtatec.repae2bridge.block.chamber.ChamberStructure;
import net.galtatec.repae2bridge.block.custom.ReplicationUnitBlock;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class ReplicationUnitBlockEntity extends BlockEntity implements IInWorldGridNodeHost {
    private static final Logger LOGGER = LogUtils.getLogger();
    public enum VisualMode { IDLE, RUNNING, ANOMALY }

    /**
     * Replaced by a fresh node whenever the old one is destroyed or cannot be created again, so
     * other code must read it through this field or getMainNode each time rather than keep a
     * reference.
     */
    private IManagedGridNode mainNode = createMainNode();
    /**
     * Server-side result of the last structure check. Non-leader units also get it set to true by
     * the leader's syncModeToChamber.
     */
    private boolean formed;
    private VisualMode mode = VisualMode.IDLE;
    /**
     * Ticks left until the next structure check. It counts down every server tick and is reset to
     * 20 after each check.
     */
    private int checkCooldown;
    /** Brief pale-orange “anomaly” burst on the unit visual (random tick while formed). */
    private int anomalyTicks;
    /** Keeps RUNNING mode for a few ticks after work ends so short jobs stay visible. */
    private static final int RUNNING_HOLD_TICKS = 12;
    /**
     * Counts down once per refreshModeFromJob call after work stops, keeping RUNNING for up to
     * RUNNING_HOLD_TICKS calls.
     */
    private int runningHoldTicks;
    /**
     * Bounds of the formed chamber from the last check. Multiblock node listing, leader lookup,
     * unit counting and mode sync all scan this box.
     */
    @Nullable
    private ChamberStructure.FormedBox lastBox;
    /**
     * Set once the unit node is connected to a frame node. It stops repeated connections and is
     * cleared whenever the node is destroyed, so a new link is made.
     */
    private boolean linkedToFrame;
    /**
     * Powered value last pushed to clients, compared against so that unchanged state sends no
     * update.
     */
    private boolean lastSyncedOnline;

    // Current replication job
    private ItemStack craftingStack = ItemStack.EMPTY;
    /**
     * Items still to make. craftingStack holds only a count-1 template of the item.
     */
    private int remainingCount;
    /**
     * Accumulated progress points. Every PROGRESS_PER_ITEM points pay for one item.
     */
    private int progress;
    /**
     * Bridge the job draws matter from and delivers to.
     */
    @Nullable
    private BlockPos bridgePos;
    /**
     * Null for an AE2 internal batch job, set for a job bound to a bridge replication task.
     */
    @Nullable
    private UUID replicationTaskId;
    /** Progress points needed to finish one item. */
    private static final int PROGRESS_PER_ITEM = 100;

    public ReplicationUnitBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.REPLICATION_UNIT_BE.get(), pos, state);
    }

    private IManagedGridNode createMainNode() {
        // The listener only marks this block entity dirty when AE2 reports node changes, so the
        // node data is saved with the chunk.
        return GridHelper.createManagedNode(this, new IGridNodeListener<ReplicationUnitBlockEntity>() {
            @Override
            public void onSaveChanges(ReplicationUnitBlockEntity nodeOwner, IGridNode node) {
                nodeOwner.setChanged();
            }
        })
                .setVisualRepresentation((AEItemKey) null)
                .setFlags(GridFlags.MULTIBLOCK, GridFlags.REQUIRE_CHANNEL)
                .addService(IGridMultiblock.class, this::getMultiblockNodes)
                .setIdlePowerUsage(0)
                .setInWorldNode(true)
                .setExposedOnSides(EnumSet.noneOf(Direction.class))
                .setTagName("replication_unit");
    }

    /**
     * Feeds the IGridMultiblock service: this unit's node plus the nodes of every other unit and
     * chamber frame inside the last box, so AE2 treats the whole chamber as one multiblock.
     */
    private Iterator<IGridNode> getMultiblockNodes() {
        List<IGridNode> nodes = new ArrayList<>();
        IGridNode self = mainNode.getNode();
        if (self != null) {
            nodes.add(self);
        }
        // Before the world is set or the chamber has formed, only this unit's own node is
        // reported.
        if (level == null || lastBox == null) {
            return nodes.iterator();
        }
        BlockPos.betweenClosedStream(lastBox.min(), lastBox.max()).forEach(pos -> {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof ReplicationUnitBlockEntity unit) {
                IGridNode n = unit.mainNode.getNode();
                // Skipping self keeps this unit's node from being listed twice, since it was added
                // first.
                if (n != null && n != self) {
                    nodes.add(n);
                }
                return;
            }
            if (be instanceof ChamberFrameBlockEntity frame) {
                IGridNode n = frame.getMainGridNode();
                if (n != null) {
                    nodes.add(n);
                }
            }
        });
        return nodes.iterator();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, ReplicationUnitBlockEntity be) {
        be.tickServer();
    }

    /**
     * Brings the next structure check forward to two ticks from now: the tick decrements 2 to 1
     * and returns, then 1 to 0 and checks. If a check is already due in one or two ticks, it is
     * left alone so it is not pushed later.
     */
    public void requestRecheck() {
        if (checkCooldown == 1 || checkCooldown == 2) {
            return;
        }
        checkCooldown = 2;
    }

    /**
     * Runs on the server only. Leader work happens every tick before the cooldown test, while the
     * structure check and its visual and AE2 updates run only when the cooldown reaches zero.
     */
    private void tickServer() {
        if (level == null || level.isClientSide()) {
            return;
        }

        // With the anomaly visual turned off in config, any burst ends at once; otherwise it
        // counts down one tick at a time.
        if (!Config.chamberAnomalyVisual) {
            anomalyTicks = 0;
        } else if (anomalyTicks > 0) {
            anomalyTicks--;
        }

        // Only the leader advances the job and pushes mode changes, so the units of one chamber
        // never run jobs in parallel.
        if (formed && isChamberLeader()) {
            tickJob();
            VisualMode before = mode;
            refreshModeFromJob();
            if (before != mode) {
                syncModeToChamber();
            }
            refreshPowerUsage();
            syncOnlineToClientIfNeeded();
        }

        // Starting from 0 the decrement gives -1, so a freshly placed or loaded unit checks on its
        // first tick.
        if (--checkCooldown > 0) {
            return;
        }
        checkCooldown = 20;

        ChamberStructure.FormedBox box = ChamberStructure.findAround(level, worldPosition);
        boolean nowFormed = box != null;
        boolean formedChanged = nowFormed != formed;
        ChamberStructure.FormedBox previousBox = lastBox;
        formed = nowFormed;
        lastBox = box;

        // A broken chamber drops any job and returns to IDLE. The AE2 node and frames are torn
        // down below in updateAe2AndFrames.
        if (!nowFormed) {
            anomalyTicks = 0;
            runningHoldTicks = 0;
            if (!craftingStack.isEmpty()) {
                clearJob();
            }
            mode = VisualMode.IDLE;
        } else if (isChamberLeader()) {
            // On each check the leader has a 1-in-30 chance of starting a 24-tick anomaly burst,
            // and only while no burst is running.
            if (Config.chamberAnomalyVisual && anomalyTicks <= 0 && level.getRandom().nextInt(30) == 0) {
                anomalyTicks = 24;
            }
            if (!Config.chamberAnomalyVisual) {
                anomalyTicks = 0;
            }
            refreshModeFromJob();
            syncModeToChamber();
            refreshPowerUsage();
        }

        // Visual state is reapplied when formation changed or any of the three block-state
        // properties no longer matches the computed values.
        boolean wantPowered = formed && mainNode.isOnline();
        if (formedChanged
                || getBlockState().getValue(ReplicationUnitBlock.FORMED) != formed
                || getBlockState().getValue(ReplicationUnitBlock.POWERED) != wantPowered
                || getBlockState().getValue(ReplicationUnitBlock.MODE) != mode.ordinal()) {
            applyVisualState(wantPowered);
        }
        if (formedChanged) {
            updateAe2AndFrames(previousBox, box);
        } else if (formed && !linkedToFrame) {
            linkToNearestFrame(box);
        }
    }

    /**
     * Each call spends one tick of energy, adds progress and finishes as many whole items as the
     * progress pays for. It does nothing while offline, idle or without a grid.
     */
    private void tickJob() {
        if (!mainNode.isOnline() || craftingStack.isEmpty() || remainingCount <= 0) {
            return;
        }
        // A bound task that the bridge no longer lists as pending ends the job here, before any
        // energy is spent.
        if (replicationTaskId != null && !isBoundReplicationTaskAlive()) {
            abortJob();
            return;
        }
        IGrid grid = mainNode.getGrid();
        if (grid == null) {
            return;
        }

        double energyCost = Config.chamberActivePowerAe;
        if (energyCost > 0) {
            IEnergyService energy = grid.getEnergyService();
            double extracted = energy.extractAEPower(energyCost, Actionable.SIMULATE, PowerMultiplier.CONFIG);
            // Power is drawn only once at least 90% of the cost is there; a shorter tick adds no
            // progress and draws nothing. For example, with a cost of 10, at least 9 must be there.
            if (extracted < energyCost * 0.9) {
                return;
            }
            energy.extractAEPower(energyCost, Actionable.MODULATE, PowerMultiplier.CONFIG);
        }

        progress += getProgressPointsPerTick();
        // For example, with 30 points per tick the progress after four ticks is 120, so want is 1.
        // After one delivery, 20 points carry over.
        int want = Math.min(remainingCount, progress / PROGRESS_PER_ITEM);
        if (want <= 0) {
            return;
        }

        int done;
        // A task-bound job delivers item by item and stops at the first failure. When nothing is
        // delivered the progress stays, so the same items are tried again on a later tick.
        if (replicationTaskId == null) {
            done = finishAe2InternalBatch(want);
        } else {
            done = 0;
            for (int i = 0; i < want; i++) {
                if (!finishOneUnit()) {
                    break;
                }
                done++;
            }
        }
        if (done > 0) {
            progress -= done * PROGRESS_PER_ITEM;
            setChanged();
        }
    }

    /** AE2 CPU job: single bridge operation (drain matter, insert into AE2, fall back to a single item). */
    private int finishAe2InternalBatch(int want) {
        // Returns how many items were counted as made, from 0 to want, and clears the job once the
        // count is used up.
        if (level == null || craftingStack.isEmpty() || bridgePos == null || want <= 0) {
            return 0;
        }
        IAe2BridgeCraftHost bridge = BridgeHostLookup.find(level, bridgePos);
        if (bridge == null) {
            return 0;
        }

        // Halves the batch until the bridge can drain matter for it. For example, a want of 10
        // tries 10, then 5, 2 and 1, and gives up with 0 if even 1 fails.
        int batch = want;
        while (batch > 0 && !bridge.drainMatterForAe2Internal(craftingStack, batch)) {
            if (batch == 1) {
                return 0;
            }
            batch = Math.max(1, batch / 2);
        }

        int inserted = bridge.insertCraftedToAe2(craftingStack, batch);
        // Only what AE2 actually accepted is counted. When AE2 takes none, a single item is handed
        // to the bridge instead and counted as one. If that also fails, nothing is counted. The
        // matter drained for the items not counted goes back to the bridge.
        if (inserted <= 0) {
            if (!bridge.receiveItemFromReplicator(craftingStack.copyWithCount(1))) {
                bridge.returnMatterForAe2Internal(craftingStack, batch);
                return 0;
            }
            inserted = 1;
        }
        // For example, a drained batch of 5 with 3 accepted by AE2 returns matter for 2 and counts
        // 3.
        if (inserted < batch) {
            bridge.returnMatterForAe2Internal(craftingStack, batch - inserted);
        }

        remainingCount -= inserted;
        if (remainingCount <= 0) {
            clearJob();
            refreshModeFromJob();
            syncModeToChamber();
        }
        return inserted;
    }

    /**
     * Makes and delivers a single item. It returns false without changing the count when there is
     * no bridge, matter cannot be secured or delivery fails.
     */
    private boolean finishOneUnit() {
        if (level == null || craftingStack.isEmpty()) {
            return false;
        }
        ItemStack output = craftingStack.copyWithCount(1);
        boolean delivered = false;
        if (bridgePos != null) {
            IAe2BridgeCraftHost bridge = BridgeHostLookup.find(level, bridgePos);
            if (bridge != null) {
                // A task-bound job first makes sure matter is reserved for this worker position
                // and then delivers through the task. Otherwise it drains one item's matter and
                // hands the item straight to the bridge.
                if (replicationTaskId != null) {
                    if (!bridge.ensureMatterReservedForWorker(replicationTaskId, worldPosition)) {
                        return false;
                    }
                    delivered = bridge.deliverMatterAssemblerReplicationUnit(output, replicationTaskId, worldPosition);
                } else {
                    if (!bridge.drainMatterForAe2Internal(craftingStack, 1)) {
                        return false;
                    }
                    delivered = bridge.receiveItemFromReplicator(output);
                }
            }
        }
        if (!delivered) {
            return false;
        }
        remainingCount--;
        if (remainingCount <= 0) {
            clearJob();
            refreshModeFromJob();
            syncModeToChamber();
        }
        return true;
    }

    /**
     * Accepted only by the online, idle leader of a formed chamber. It returns false and changes
     * nothing otherwise, or when the stack is empty, the count is not positive or the bridge
     * position is null.
     */
    public boolean tryStartJob(ItemStack stack, int count, BlockPos bridgeSource, @Nullable UUID taskId) {
        if (!formed || !isChamberLeader() || !isIdle() || !mainNode.isOnline()) {
            return false;
        }
        if (stack.isEmpty() || count <= 0 || bridgeSource == null) {
            return false;
        }
        // Only a count-1 copy is kept as the template, and the amount lives in remainingCount.
        craftingStack = stack.copyWithCount(1);
        remainingCount = count;
        progress = 0;
        bridgePos = bridgeSource.immutable();
        // A null taskId makes this an AE2 internal job, which tickJob finishes in batches.
        replicationTaskId = taskId;
        VisualMode before = mode;
        refreshModeFromJob();
        if (before != mode) {
            syncModeToChamber();
        }
        refreshPowerUsage();
        setChanged();
        return true;
    }

    /**
     * If an AE2 CPU job targeting the same bridge and item is still running, adds more to {@link #remainingCount}.
     * Bridged assembler jobs are not extended.
     */
    public boolean extendAe2InternalJob(ItemStack stack, int extra, BlockPos bridgeSource) {
        // Refuses task-bound jobs, idle units, non-leaders, offline units and any mismatch in
        // bridge position or item. The item test compares only the item type, not stack
        // components.
        if (extra <= 0 || stack.isEmpty() || bridgeSource == null || replicationTaskId != null) {
            return false;
        }
        if (isIdle() || !formed || !isChamberLeader() || !mainNode.isOnline()) {
            return false;
        }
        if (!bridgeSource.equals(bridgePos) || !craftingStack.getItem().equals(stack.getItem())) {
            return false;
        }
        // Summed as a long and capped, so adding to a large count never wraps negative. For
        // example, MAX_VALUE - 5 plus 10 stays at MAX_VALUE.
        long sum = (long) remainingCount + extra;
        remainingCount = sum > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) sum;
        setChanged();
        return true;
    }

    /**
     * A job counts as active only with both a template item and a positive count.
     */
    public boolean isIdle() {
        return craftingStack.isEmpty() || remainingCount <= 0;
    }

    public int getRemainingCount() {
        return remainingCount;
    }

    public ItemStack getCraftingStack() {
        return craftingStack;
    }

    @Nullable
    public UUID getReplicationTaskId() {
        return replicationTaskId;
    }

    /** True when this unit leads a formed chamber and has an active job. Client uses synced {@link #mode}. */
    public boolean isWorking() {
        // Clients do not hold job data, so they rely on the synced mode and formed flag.
        if (level != null && level.isClientSide()) {
            return formed && mode == VisualMode.RUNNING;
        }
        return formed && isChamberLeader() && !isIdle() && mainNode.isOnline();
    }

    /**
     * Drops the job at once, with no RUNNING hold. It resyncs the chamber when formed, resets
     * power draw and sends a block update so clients see the new mode.
     */
    public void abortJob() {
        clearJob();
        runningHoldTicks = 0;
        refreshModeFromJob();
        if (formed) {
            syncModeToChamber();
        }
        refreshPowerUsage();
        if (level != null) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * False whenever there is no task, world or bridge position, or the bridge cannot be found.
     * tickJob only calls it after checking that a task id is set.
     */
    private boolean isBoundReplicationTaskAlive() {
        if (replicationTaskId == null || level == null || bridgePos == null) {
            return false;
        }
        IAe2BridgeCraftHost bridge = BridgeHostLookup.find(level, bridgePos);
        return bridge != null && bridge.hasPendingReplicationTask(replicationTaskId);
    }

    private void clearJob() {
        craftingStack = ItemStack.EMPTY;
        remainingCount = 0;
        progress = 0;
        bridgePos = null;
        replicationTaskId = null;
        setChanged();
    }

    @Nullable
    public BlockPos getBridgePos() {
        return bridgePos;
    }

    /** Progress added per server tick (before dividing by {@link #PROGRESS_PER_ITEM}). */
    public int getProgressPointsPerTick() {
        // speed is at least 1 and units at least 1. For example, a speed of 10, a per-unit bonus
        // of 0.5 and 3 units give a multiplier of 2.0, so 20 points per tick.
        int speed = Math.max(1, Config.chamberSpeed);
        int units = lastBox != null && level != null
                ? Math.max(1, ChamberAe2Display.countUnits(level, lastBox))
                : 1;
        double mult = 1.0 + Config.chamberSpeedPerUnit * (units - 1);
        long pointsPerTick = Math.round(speed * mult);
        // The rounded value is clamped to 1..Integer.MAX_VALUE, so progress always moves and the
        // cast cannot overflow.
        return (int) Math.max(1, Math.min(Integer.MAX_VALUE, pointsPerTick));
    }

    /** Approximate ticks per single crafted item. */
    public int getEffectiveMaxProgress() {
        // Rounds up so a partial tick counts as a whole one. For example, 20 points per tick gives
        // 5 ticks and 30 points gives ceil(100 / 30) = 4.
        return Math.max(1, (int) Math.ceil((double) PROGRESS_PER_ITEM / getProgressPointsPerTick()));
    }

    /**
     * Leadership is decided by ChamberAe2Display.findLeaderUnit over the last box, and this unit
     * leads only when that position equals its own.
     */
    public boolean isChamberLeader() {
        if (!formed || level == null || lastBox == null) {
            return false;
        }
        BlockPos leader = ChamberAe2Display.findLeaderUnit(level, lastBox);
        return leader != null && leader.equals(worldPosition);
    }

    public boolean isChamberWorkerReady() {
        return formed && isChamberLeader() && isIdle() && mainNode.isOnline();
    }

    /**
     * True for the online leader of a formed chamber, busy or idle. Such a chamber can take AE2
     * crafts straight from the bridge instead of through a replication task.
     */
    public boolean qualifiesForAe2Bypass() {
        return formed && isChamberLeader() && mainNode.isOnline();
    }

    /** AE2 node online on the server; the client uses the synced online flag or the POWERED block state. */
    public boolean isAe2Online() {
        // On the client the synced online flag and the POWERED property are both checked, so
        // either source showing power is enough.
        if (level != null && level.isClientSide()) {
            return formed
                    && (clientOnline
                            || (getBlockState().hasProperty(ReplicationUnitBlock.POWERED)
                                    && getBlockState().getValue(ReplicationUnitBlock.POWERED)));
        }
        return formed && mainNode.isOnline();
    }

    @Nullable
    public ChamberStructure.FormedBox getLastBox() {
        return lastBox;
    }

    /**
     * Priority: not formed gives IDLE; an active anomaly gives ANOMALY; an active online job gives
     * RUNNING and restarts the hold; otherwise a remaining hold keeps RUNNING for one more call
     * before falling to IDLE.
     */
    private void refreshModeFromJob() {
        if (!formed) {
            mode = VisualMode.IDLE;
            runningHoldTicks = 0;
            return;
        }
        if (Config.chamberAnomalyVisual && anomalyTicks > 0) {
            mode = VisualMode.ANOMALY;
            return;
        }
        if (!isIdle() && mainNode.isOnline()) {
            mode = VisualMode.RUNNING;
            runningHoldTicks = RUNNING_HOLD_TICKS;
        } else if (runningHoldTicks > 0) {
            runningHoldTicks--;
            mode = VisualMode.RUNNING;
        } else {
            mode = VisualMode.IDLE;
        }
    }

    /**
     * Copies the leader's mode, anomaly timer, box and online state into every unit in the box,
     * this one included, and reapplies each unit's block state, so the whole chamber looks the
     * same.
     */
    private void syncModeToChamber() {
        if (level == null || lastBox == null) {
            return;
        }
        boolean online = mainNode.isOnline();
        for (BlockPos pos : BlockPos.betweenClosed(lastBox.min(), lastBox.max())) {
            BlockEntity be = level.getBlockEntity(pos);
            if (be instanceof ReplicationUnitBlockEntity unit) {
                unit.mode = mode;
                unit.anomalyTicks = anomalyTicks;
                unit.formed = true;
                unit.lastBox = lastBox;
                unit.clientOnline = online;
                unit.applyVisualState(online);
            }
        }
    }

    /**
     * Only the online leader of a formed chamber draws the configured idle power, and every other
     * case sets zero draw.
     */
    private void refreshPowerUsage() {
        if (!isChamberLeader() || !formed) {
            mainNode.setIdlePowerUsage(0);
            return;
        }
        if (!mainNode.isOnline()) {
            // No passive draw while the node is offline.
            mainNode.setIdlePowerUsage(0);
            return;
        }
        mainNode.setIdlePowerUsage(Config.chamberIdlePowerAe);
    }

    private void applyVisualState() {
        applyVisualState(formed && mainNode.isOnline());
    }

    /**
     * Writes formed, powered and mode into the block state. setValue returns the same instance
     * when a value is unchanged, so the identity test spots a no-op and skips the update unless
     * powered differs from the last synced value.
     */
    private void applyVisualState(boolean powered) {
        if (level == null) {
            return;
        }
        BlockState current = getBlockState();
        if (!(current.getBlock() instanceof ReplicationUnitBlock)) {
            return;
        }
        BlockState updated = current
                .setValue(ReplicationUnitBlock.FORMED, formed)
                .setValue(ReplicationUnitBlock.POWERED, powered)
                .setValue(ReplicationUnitBlock.MODE, mode.ordinal());
        if (updated == current && powered == lastSyncedOnline) {
            return;
        }
        if (updated != current) {
            level.setBlock(worldPosition, updated, Block.UPDATE_CLIENTS);
        }
        // Neighbouring units are refreshed too, because their connected model depends on which
        // sides touch other units.
        requestModelDataUpdate();
        for (Direction dir : Direction.values()) {
            BlockEntity neighbor = level.getBlockEntity(worldPosition.relative(dir));
            if (neighbor instanceof ReplicationUnitBlockEntity) {
                neighbor.requestModelDataUpdate();
            }
        }
        setChanged();
        lastSyncedOnline = powered;
        level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
    }

    /**
     * Called by the leader every tick. A change in online state, or a stale POWERED property,
     * triggers a resync of the whole chamber, or of this unit alone when no box is known.
     */
    private void syncOnlineToClientIfNeeded() {
        if (level == null || level.isClientSide()) {
            return;
        }
        boolean online = formed && mainNode.isOnline();
        if (online != lastSyncedOnline || getBlockState().getValue(ReplicationUnitBlock.POWERED) != online) {
            lastSyncedOnline = online;
            if (lastBox != null) {
                syncModeToChamber();
            } else {
                applyVisualState(online);
            }
        }
    }

    /**
     * Runs when formation changes or on first load. A formed box gets nodes, leader visuals, frame
     * flags and a frame link; otherwise the job, node and frame flags of the previous box are torn
     * down.
     */
    private void updateAe2AndFrames(@Nullable ChamberStructure.FormedBox previousBox,
                                    @Nullable ChamberStructure.FormedBox box) {
        if (level == null || level.isClientSide()) {
            return;
        }
        if (formed && box != null) {
            ensureAe2Node();
            refreshChamberNetworkVisuals(level, box);
            ChamberFrameBlockEntity.setFramesInBox(level, box, true);
            linkToNearestFrame(box);
            if (isChamberLeader()) {
                refreshPowerUsage();
            }
        } else {
            linkedToFrame = false;
            clearJob();
            mainNode.setVisualRepresentation((AEItemKey) null);
            mainNode.setIdlePowerUsage(0);
            destroyAe2Node();
            if (previousBox != null) {
                ChamberFrameBlockEntity.setFramesInBox(level, previousBox, false);
            }
        }
    }

    /**
     * Makes sure every unit in the box has a live node. Only the leader carries the visual
     * representation, and non-leaders are set to zero idle draw.
     */
    private static void refreshChamberNetworkVisuals(Level level, ChamberStructure.FormedBox box) {
        BlockPos leader = ChamberAe2Display.findLeaderUnit(level, box);
        AEItemKey visual = ChamberAe2Display.visualKey();
        for (BlockPos pos : BlockPos.betweenClosed(box.min(), box.max())) {
            if (!(level.getBlockEntity(pos) instanceof ReplicationUnitBlockEntity unit)) {
                continue;
            }
            if (unit.mainNode.getNode() == null) {
                unit.ensureAe2Node();
            }
            boolean isLeader = leader != null && pos.equals(leader);
            unit.mainNode.setVisualRepresentation(isLeader ? visual : null);
            if (!isLeader) {
                unit.mainNode.setIdlePowerUsage(0);
            }
        }
    }

    /**
     * A managed node already created once throws IllegalStateException, and in that case a fresh
     * managed node is built and created in its place.
     */
    private void ensureAe2Node() {
        if (level == null || level.isClientSide() || mainNode.isReady()) {
            return;
        }
        try {
            mainNode.create(level, worldPosition);
        } catch (IllegalStateException alreadyUsed) {
            mainNode = createMainNode();
            mainNode.create(level, worldPosition);
        }
    }

    /**
     * A new managed node is prepared right away so that a later ensureAe2Node can create it. The
     * frame link died with the old node, so it is marked as missing.
     */
    private void destroyAe2Node() {
        if (mainNode.getNode() == null) {
            return;
        }
        mainNode.destroy();
        mainNode = createMainNode();
        linkedToFrame = false;
    }

    /**
     * Connects the unit node to the first frame with a live node found while scanning the box from
     * min to max. A frame whose connection throws is skipped and the next one is tried.
     */
    private void linkToNearestFrame(@Nullable ChamberStructure.FormedBox box) {
        if (level == null || box == null || linkedToFrame) {
            return;
        }
        IGridNode unitNode = mainNode.getNode();
        if (unitNode == null) {
            return;
        }

        for (BlockPos pos : BlockPos.betweenClosed(box.min(), box.max())) {
            BlockEntity be = level.getBlockEntity(pos);
            if (!(be instanceof ChamberFrameBlockEntity frame)) {
                continue;
            }
            IGridNode frameNode = frame.getMainGridNode();
            if (frameNode == null) {
                continue;
            }
            try {
                GridHelper.createConnection(unitNode, frameNode);
                linkedToFrame = true;
                return;
            } catch (RuntimeException ignored) {
                // Try next frame block.
            }
        }
    }

    public boolean isFormed() {
        return formed;
    }

    public VisualMode getMode() {
        return mode;
    }

    /**
     * Client-only blend state: the mode ordinals being faded from and to, and the fade fraction. A
     * clientModeTo of -1 means not started yet.
     */
    private int clientModeFrom;
    private int clientModeTo = -1;
    private float clientModeBlend = 1f;
    private boolean clientOnline;

    /**
     * A change back to the previous source mode swaps the ends and inverts the blend, so the fade
     * reverses from where it stood. For example, 0.3 of the way from IDLE to RUNNING becomes 0.7
     * of the way back. The blend grows by partialTicks / RUNNING_HOLD_TICKS per call, up to 1.
     */
    public void updateClientModeBlend(float partialTicks) {
        int target = mode.ordinal();
        if (clientModeTo < 0) {
            clientModeFrom = target;
            clientModeTo = target;
            clientModeBlend = 1f;
            return;
        }
        if (target != clientModeTo) {
            if (target == clientModeFrom) {
                clientModeFrom = clientModeTo;
                clientModeTo = target;
                clientModeBlend = 1f - clientModeBlend;
            } else {
                clientModeFrom = clientModeTo;
                clientModeTo = target;
                clientModeBlend = 0f;
            }
        }
        clientModeBlend = Math.min(1f, clientModeBlend + partialTicks / RUNNING_HOLD_TICKS);
    }

    public int getClientModeFrom() {
        return clientModeFrom;
    }

    public int getClientModeTo() {
        return clientModeTo < 0 ? mode.ordinal() : clientModeTo;
    }

    public float getClientModeBlend() {
        return clientModeBlend;
    }

    /**
     * The connected-cube model data uses every side that touches another unit block.
     */
    public ModelData getModelData() {
        return CraftingCubeModelData.create(getConnections());
    }

    private EnumSet<Direction> getConnections() {
        if (level == null) {
            return EnumSet.noneOf(Direction.class);
        }
        EnumSet<Direction> connections = EnumSet.noneOf(Direction.class);
        for (Direction facing : Direction.values()) {
            if (isConnected(level, worldPosition, facing)) {
                connections.add(facing);
            }
        }
        return connections;
    }

    private static boolean isConnected(BlockGetter level, BlockPos pos, Direction side) {
        return level.getBlockState(pos.relative(side)).getBlock() instanceof ReplicationUnitBlock;
    }

    @Override
    public void setBlockState(BlockState state) {
        super.setBlockState(state);
        requestModelDataUpdate();
    }

    /**
     * One fill colour per mode, read from the current mode.
     */
    public int getFillColor() {
        return switch (getMode()) {
            case IDLE -> 0xA09B59B6;
            case RUNNING -> 0xA05EC962;
            case ANOMALY -> 0xA0FF8C00;
        };
    }

    @Override
    public void clearRemoved() {
        super.clearRemoved();
        // onReady is deferred until the first tick, when the world is available for structure and
        // grid work.
        GridHelper.onFirstTick(this, ReplicationUnitBlockEntity::onReady);
    }

    /**
     * Runs only for units saved as formed. It finds the box again and rebuilds the AE2 side with
     * no previous box; if findAround now returns null, the teardown branch runs and the next check
     * sets formed to false.
     */
    private void onReady() {
        if (formed) {
            ChamberStructure.FormedBox box = ChamberStructure.findAround(level, worldPosition);
            lastBox = box;
            updateAe2AndFrames(null, box);
            applyVisualState();
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Destroys the node on removal and on chunk unload, but only when one exists.
        if (mainNode.getNode() != null) {
            mainNode.destroy();
        }
    }

    @Override
    public void onChunkUnloaded() {
        super.onChunkUnloaded();
        if (mainNode.getNode() != null) {
            mainNode.destroy();
        }
    }

    @Override
    @Nullable
    public IGridNode getGridNode(Direction dir) {
        return null;
    }

    @Override
    public AECableType getCableConnectionType(Direction dir) {
        return AECableType.NONE;
    }

    public IManagedGridNode getMainNode() {
        return mainNode;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        mainNode.serialize(output);
        output.putBoolean("formed", formed);
        output.putString("mode", mode.name());
        output.store("craftStack", ItemStack.OPTIONAL_CODEC, craftingStack);
        output.putInt("remaining", remainingCount);
        output.putInt("progress", progress);
        // The position is stored as a packed long and the task id as a string, and both keys are
        // left out when null.
        if (bridgePos != null) {
            output.putLong("bridgePos", bridgePos.asLong());
        }
        if (replicationTaskId != null) {
            output.putString("taskId", replicationTaskId.toString());
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Restores AE2's node data before the job fields, into the node built in the field
        // initializer.
        mainNode.deserialize(input);
        formed = input.getBooleanOr("formed", false);

        try {
            mode = parseMode(input.getStringOr("mode", VisualMode.IDLE.name()));
        } catch (IllegalArgumentException ignored) {
            mode = VisualMode.IDLE;
        }

        craftingStack = input.read("craftStack", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        remainingCount = input.getIntOr("remaining", 0);
        progress = input.getIntOr("progress", 0);
        // A missing key returns the Long.MIN_VALUE default, which is read back as no bridge.
        long bridgeLong = input.getLongOr("bridgePos", Long.MIN_VALUE);
        bridgePos = bridgeLong == Long.MIN_VALUE ? null : BlockPos.of(bridgeLong);
        // An empty or unparsable task id loads as null, which turns the job into an AE2 internal
        // job.
        String task = input.getStringOr("taskId", "");
        if (task.isEmpty()) {
            replicationTaskId = null;
        } else {
            try {
                replicationTaskId = UUID.fromString(task);
            } catch (IllegalArgumentException ignored) {
                replicationTaskId = null;
            }
        }
    }

    /**
     * Accepts the colour names alongside the enum names. Any other string goes to valueOf, which
     * throws IllegalArgumentException, and the callers turn that into IDLE.
     */
    private static VisualMode parseMode(String raw) {
        return switch (raw) {
            case "PURPLE", "IDLE" -> VisualMode.IDLE;
            case "GREEN", "RUNNING" -> VisualMode.RUNNING;
            case "ORANGE", "ANOMALY" -> VisualMode.ANOMALY;
            default -> VisualMode.valueOf(raw);
        };
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        try (ProblemReporter.ScopedCollector reporter = new ProblemReporter.ScopedCollector(problemPath(), LOGGER)) {
            TagValueOutput output = TagValueOutput.createWithContext(reporter, registries);
            output.putBoolean("formed", formed);
            output.putString("mode", mode.name());
            output.putBoolean("online", mainNode.isOnline());
            return output.buildResult();
        }
    }

    /**
     * On the client it recomputes the box locally, so leader and display lookups work there, and
     * sets the block state from the synced values, with POWERED true only when both formed and
     * online are true.
     */
    @Override
    public void handleUpdateTag(ValueInput input) {
        formed = input.getBooleanOr("formed", false);
        try {
            mode = parseMode(input.getStringOr("mode", VisualMode.IDLE.name()));
        } catch (IllegalArgumentException ignored) {
            mode = VisualMode.IDLE;
        }
        clientOnline = input.getBooleanOr("online", false);
        if (level != null && level.isClientSide()) {
            if (formed) {
                lastBox = ChamberStructure.findAround(level, worldPosition);
            } else {
                lastBox = null;
            }
            BlockState current = getBlockState();
            if (current.getBlock() instanceof ReplicationUnitBlock) {
                BlockState updated = current
                        .setValue(ReplicationUnitBlock.FORMED, formed)
                        .setValue(ReplicationUnitBlock.POWERED, formed && clientOnline)
                        .setValue(ReplicationUnitBlock.MODE, mode.ordinal());
                if (updated != current) {
                    level.setBlock(worldPosition, updated, Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    /** The data packet carries the update tag, so it is read the same way. */
    @Override
    public void onDataPacket(Connection net, ValueInput input) {
        handleUpdateTag(input);
    }

    /**
     * Set from update tags on the client and by the leader's syncModeToChamber on the server.
     */
    public boolean isClientOnline() {
        return clientOnline;
    }

    @Override
    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet is built from getUpdateTag, and onDataPacket reads it back through
        // handleUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
