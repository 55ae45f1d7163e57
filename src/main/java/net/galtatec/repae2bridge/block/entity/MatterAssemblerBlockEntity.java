/*
 * Runs a grid-powered machine that turns matter from a bound bridge into items, one unit at a
 * time. A job is set up by tryStartJob. Each server tick, tickServer mirrors the node's online
 * state into the block state, draws energy and advances progress. When progress is full,
 * finishOneUnit hands one unit to the bridge found at bridgePos. Jobs tied to a replication task
 * UUID are delivered through that task, while jobs without one drain matter per unit and can be
 * lengthened by extendAe2InternalJob. The full state is saved through saveAdditional and
 * loadAdditional, but clients receive only the stack, the remaining count and the powered flag.
 */
package net.galtatec.repae2bridge.block.entity;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.GridFlags;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.energy.IEnergyService;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.api.upgrades.IUpgradeableObject;
import appeng.api.upgrades.UpgradeInventories;
import appeng.api.util.AECableType;
import appeng.core.definitions.AEItems;
import appeng.helpers.IPriorityHost;
import appeng.menu.ISubMenu;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.UUIDUtil;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Containers;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.galtatec.repae2bridge.Config;
import net.galtatec.repae2bridge.ae2.BridgeHostLookup;
import net.galtatec.repae2bridge.ae2.IAe2BridgeCraftHost;
import net.galtatec.repae2bridge.block.ModBlocks;
import net.galtatec.repae2bridge.block.custom.MatterAssemblerBlock;
import net.galtatec.repae2bridge.menu.MatterAssemblerMenu;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Exposes one grid node on every side and a five-slot upgrade inventory. Installed speed cards
 * shorten each unit and scale its power draw. It also keeps a priority value that is persisted
 * with the rest of the state.
 */
public class MatterAssemblerBlockEntity extends BlockEntity implements IInWorldGridNodeHost, IUpgradeableObject,
        IPriorityHost {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final int UPGRADE_SLOTS = 5;
    /**
     * The node needs a channel and draws an idle 1.0 on top of the per-tick job cost. The listener
     * marks this entity dirty whenever the node's saved data changes, and serialize/deserialize
     * store the node under the "matter_assembler" tag.
     */
    private final IManagedGridNode mainNode = GridHelper.createManagedNode(this, new IGridNodeListener<>() {
        @Override
        public void onSaveChanges(MatterAssemblerBlockEntity nodeOwner, IGridNode node) {
            nodeOwner.setChanged();
        }
    }).setVisualRepresentation(ModBlocks.MATTER_ASSEMBLER.get())
            .setFlags(GridFlags.REQUIRE_CHANNEL)
            .setIdlePowerUsage(1.0)
            .setInWorldNode(true)
            .setExposedOnSides(EnumSet.allOf(Direction.class))
            .setTagName("matter_assembler");
    /**
     * Any change to the upgrade slots runs saveChanges, so the inventory is persisted with the
     * block entity.
     */
    private final IUpgradeInventory upgrades = UpgradeInventories.forMachine(
            ModBlocks.MATTER_ASSEMBLER, UPGRADE_SLOTS, this::saveChanges);
    /**
     * Holds a count-1 template of the item being made; the quantity lives in remainingCount. An
     * empty stack means no job.
     */
    private ItemStack craftingStack = ItemStack.EMPTY;
    private int remainingCount;
    /**
     * Counts ticks toward getEffectiveMaxProgress and is held at that maximum while a finished
     * unit waits to be delivered.
     */
    private int progress;
    /**
     * Holds the last online state seen by the server tick; it is also what clients use to decide
     * whether the machine looks active.
     */
    private boolean powered;
    private int priority;
    private @Nullable BlockPos bridgePos;
    /**
     * When set, the job belongs to a replication task on the bridge, and units are delivered
     * against it instead of draining matter.
     */
    private @Nullable UUID replicationTaskId;

    public MatterAssemblerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MATTER_ASSEMBLER_BE.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, MatterAssemblerBlockEntity be) {
        be.tickServer();
    }

    private void tickServer() {
        if (level == null || level.isClientSide()) {
            return;
        }
        boolean online = mainNode.isOnline();
        // The block state is rewritten only when the online state changes. UPDATE_ALL notifies
        // neighbours and sends the change to clients.
        if (powered != online) {
            powered = online;
            BlockState current = getBlockState();
            if (current.hasProperty(MatterAssemblerBlock.POWERED)
                    && current.getValue(MatterAssemblerBlock.POWERED) != powered) {
                level.setBlock(worldPosition, current.setValue(MatterAssemblerBlock.POWERED, powered), Block.UPDATE_ALL);
            }
            setChanged();
            syncToClient();
        }
        // With no online node or no job, nothing below runs, so no energy is spent.
        if (!online || craftingStack.isEmpty() || remainingCount <= 0) {
            return;
        }
        // Drops a task-bound job once the bridge at bridgePos is gone or no longer holds the task,
        // which keeps the machine from producing units nobody waits for.
        if (replicationTaskId != null && !isBoundReplicationTaskAlive()) {
            abortJob();
            return;
        }

        IGrid grid = mainNode.getGrid();
        if (grid == null) {
            return;
        }
        // The per-tick cost grows with speed cards. Example: with a config value of 10 and three
        // cards (×2.0), each tick costs 20.
        double energyCost = Config.matterAssemblerEnergyPerTick * getSpeedEnergyMultiplier();
        if (energyCost > 0) {
            IEnergyService energy = grid.getEnergyService();
            double extracted = energy.extractAEPower(energyCost,
                    Actionable.SIMULATE,
                    PowerMultiplier.CONFIG);
            // A shortfall of more than 10% skips this tick without advancing progress or drawing
            // power. Example: cost 50, 44 available is below 45, so progress stays put.
            if (extracted < energyCost * 0.9) {
                return;
            }
            energy.extractAEPower(energyCost, Actionable.MODULATE,
                    PowerMultiplier.CONFIG);
        }

        // The tick's energy has already been drawn at this point, so each tick spent here is paid
        // for.
        progress++;
        int maxProgress = getEffectiveMaxProgress();
        // Clamping keeps progress at the maximum when delivery fails. The next tick then reaches
        // the maximum again and retries delivery, drawing that tick's energy too.
        if (progress >= maxProgress) {
            progress = maxProgress;
            if (finishOneUnit()) {
                progress = 0;
            }
            setChanged();
            syncToClient();
        } else {
            setChanged();
        }
    }

    /**
     * Delivers one crafted unit to the bound bridge; returns false if it could not be delivered.
     */
    private boolean finishOneUnit() {
        // Gets no result when there is no bridge position or no bridge at it, and returns false so
        // the caller keeps the unit pending.
        if (level == null || craftingStack.isEmpty()) {
            return false;
        }
        ItemStack output = craftingStack.copyWithCount(1);
        boolean delivered = false;
        if (bridgePos != null) {
            IAe2BridgeCraftHost bridge = BridgeHostLookup.find(level, bridgePos);
            if (bridge != null) {
                // Task-bound units go through the task on the bridge, with this machine's position
                // passed along. No matter is drained here.
                if (replicationTaskId != null) {
                    delivered = bridge.deliverMatterAssemblerReplicationUnit(output,
                            replicationTaskId, worldPosition);
                } else {
                    // Matter is drained before the unit is handed over. If the bridge has no
                    // matter, nothing is delivered and the count stays unchanged. A unit the
                    // bridge refuses gives its matter back, so the retry does not drain it again.
                    if (!bridge.drainOneMatterForAe2Internal(craftingStack)) {
                        return false;
                    }
                    delivered = bridge.receiveItemFromReplicator(output);
                    if (!delivered) {
                        bridge.returnMatterForAe2Internal(craftingStack, 1);
                    }
                }
            }
        }
        if (!delivered) {
            return false;
        }
        // One unit fewer is left; the last delivery clears the whole job, including the bridge
        // binding and the task id.
        remainingCount--;
        if (remainingCount <= 0) {
            clearJob();
        }
        return true;
    }

    /**
     * Starts a job with no replication task, which takes the per-unit matter-drain path in
     * finishOneUnit.
     */
    public boolean tryStartJob(ItemStack stack, int count, BlockPos bridgeSource) {
        return tryStartJob(stack, count, bridgeSource, null);
    }

    public boolean tryStartJob(ItemStack stack, int count, BlockPos bridgeSource,
                               @Nullable UUID replicationTaskId) {
        // A job only starts on an idle, online machine with a non-empty stack, a positive count
        // and a bridge position. Otherwise nothing changes and false is returned.
        if (!isIdle() || !mainNode.isOnline() || stack.isEmpty() || count <= 0 || bridgeSource == null) {
            return false;
        }
        craftingStack = stack.copyWithCount(1);
        remainingCount = count;
        progress = 0;
        // An immutable copy is stored, so a mutable position passed in cannot move the binding
        // later.
        bridgePos = bridgeSource.immutable();
        this.replicationTaskId = replicationTaskId;
        setChanged();
        syncToClient();
        return true;
    }

    /**
     * Extends an ongoing AE2-internal job without replacing unfinished progress.
     */
    public boolean extendAe2InternalJob(ItemStack stack, int extra, BlockPos bridgeSource) {
        if (extra <= 0 || stack.isEmpty() || bridgeSource == null) {
            return false;
        }
        // Only a running job without a replication task, on an online machine, can be extended.
        if (replicationTaskId != null || isIdle() || !mainNode.isOnline()) {
            return false;
        }
        // The bridge must match exactly, but only the Item is compared, not any stack components.
        if (!bridgeSource.equals(bridgePos) || !craftingStack.getItem().equals(stack.getItem())) {
            return false;
        }
        // The sum is taken in long and capped. Example: 2,000,000,000 plus 500,000,000 becomes
        // Integer.MAX_VALUE instead of wrapping negative. Clients are not synced here, so they see
        // the new count at the next sync.
        long sum = (long) remainingCount + extra;
        remainingCount = sum > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) sum;
        setChanged();
        return true;
    }

    public boolean isIdle() {
        return craftingStack.isEmpty() || remainingCount <= 0;
    }

    public int getRemainingCount() {
        return remainingCount;
    }

    public boolean isWorking() {
        // On the client the grid node cannot be asked whether it is online, so the synced powered
        // flag stands in for it.
        if (level != null && level.isClientSide()) {
            return powered && !craftingStack.isEmpty() && remainingCount > 0;
        }
        return !isIdle() && mainNode.isOnline();
    }

    /**
     * Result of the active assembly job (for UI).
     */
    public ItemStack getCraftingStack() {
        return craftingStack;
    }

    public @Nullable UUID getReplicationTaskId() {
        return replicationTaskId;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Animation speed: 20 divided by the effective max progress, at least 1; zero when not working.
     */
    public float getAnimationSpeed() {
        // Example: a max progress of 10 gives 2.0, while 59 gives about 0.34, which is raised to
        // 1.0.
        if (!isWorking()) {
            return 0.0f;
        }
        int max = getEffectiveMaxProgress();
        return Math.max(1.0f, 20.0f / max);
    }

    public int getEffectiveMaxProgress() {
        // The result is base divided by the speed multiplier, rounded, and never below 1. Example:
        // base 100 with two cards (×1.7) gives round(58.8) = 59 ticks; five cards (×5.0) give 20.
        int base = Math.max(1, Config.matterAssemblerMaxProgress);
        double mult = getSpeedMultiplier();
        return Math.max(1, (int) Math.round(base / mult));
    }

    private double getSpeedMultiplier() {
        // The multiplier comes from the number of speed cards installed, from one to five; with no
        // cards it is 1.0.
        return switch (upgrades.getInstalledUpgrades(AEItems.SPEED_CARD)) {
            case 1 -> 1.3;
            case 2 -> 1.7;
            case 3 -> 2.0;
            case 4 -> 2.5;
            case 5 -> 5.0;
            default -> 1.0;
        };
    }

    /**
     * Because energy per tick rises by the same factor that ticks per unit fall, energy per unit
     * stays about the same. Example: with 10 per tick and base 100, no cards cost 10 × 100 = 1000,
     * and four cards cost 25 × 40 = 1000.
     */
    private double getSpeedEnergyMultiplier() {
        return getSpeedMultiplier();
    }

    public void abortJob() {
        clearJob();
    }

    /**
     * Returns false with no task id, level or bridge position, and also when no bridge is found at
     * that position.
     */
    private boolean isBoundReplicationTaskAlive() {
        if (replicationTaskId == null || level == null || bridgePos == null) {
            return false;
        }
        IAe2BridgeCraftHost bridge = BridgeHostLookup.find(level, bridgePos);
        return bridge != null && bridge.hasPendingReplicationTask(replicationTaskId);
    }

    public @Nullable BlockPos getBridgePos() {
        return bridgePos;
    }

    /**
     * Resets every job field together, so isIdle becomes true and the bridge binding and task id
     * cannot outlive the job.
     */
    private void clearJob() {
        craftingStack = ItemStack.EMPTY;
        remainingCount = 0;
        progress = 0;
        bridgePos = null;
        replicationTaskId = null;
        setChanged();
        syncToClient();
    }

    private void syncToClient() {
        if (level != null && !level.isClientSide()) {
            // Sends the same state as old and new so that the block is re-sent and watching
            // clients get getUpdatePacket with the current job fields.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }

    public void saveChanges() {
        setChanged();
    }

    public void openGui(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            MenuOpener.open(MatterAssemblerMenu.TYPE, serverPlayer, MenuLocators.forBlockEntity(this));
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        // Only the upgrade cards are dropped when the block is removed; the job in progress is
        // discarded.
        if (level != null && !level.isClientSide()) {
            List<ItemStack> drops = new ArrayList<>();
            addDrops(drops);
            for (ItemStack drop : drops) {
                Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), drop);
            }
        }
        super.preRemoveSideEffects(pos, state);
    }

    public void addDrops(List<ItemStack> drops) {
        for (ItemStack stack : upgrades) {
            if (!stack.isEmpty()) {
                drops.add(stack.copy());
            }
        }
        // The inventory is emptied after its contents are copied out, so a second call adds no
        // duplicate drops.
        upgrades.clear();
    }

    @Override
    public IUpgradeInventory getUpgrades() {
        return upgrades;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public void setPriority(int newValue) {
        priority = newValue;
        setChanged();
    }

    @Override
    public ItemStack getMainMenuIcon() {
        return ModBlocks.MATTER_ASSEMBLER.get().asItem().getDefaultInstance();
    }

    @Override
    public void returnToMainMenu(Player player, ISubMenu subMenu) {
        if (player instanceof ServerPlayer serverPlayer) {
            MenuOpener.open(MatterAssemblerMenu.TYPE, serverPlayer, MenuLocators.forBlockEntity(this), true);
        }
    }

    @Override
    public void clearRemoved() {
        super.clearRemoved();
        // Creating the node is deferred to the first tick through GridHelper.onFirstTick, when the
        // level and position can be used, instead of during load.
        GridHelper.onFirstTick(this, MatterAssemblerBlockEntity::onReady);
    }

    private void onReady() {
        if (level != null && !level.isClientSide()) {
            mainNode.create(level, worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Destroying the node removes this machine from its grid, which stops it taking a channel
        // or idle power.
        mainNode.destroy();
    }

    @Override
    public @Nullable IGridNode getGridNode(Direction dir) {
        // The same single node is returned whatever the direction, which fits its exposure on all
        // sides.
        return mainNode.getNode();
    }

    @Override
    public AECableType getCableConnectionType(Direction dir) {
        return AECableType.SMART;
    }

    public IManagedGridNode getMainNode() {
        return mainNode;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        mainNode.serialize(output);
        upgrades.writeToNBT(output, "upgrades");
        output.store("craft", ItemStack.OPTIONAL_CODEC, craftingStack);
        output.putInt("remaining", remainingCount);
        output.putInt("progress", progress);
        output.putBoolean("powered", powered);
        output.putInt("priority", priority);
        // The bridge position and task id are written only when set; loading reads a missing key
        // back as null, which restores the no-binding state.
        if (bridgePos != null) {
            output.store("bridge", BlockPos.CODEC, bridgePos);
        }
        if (replicationTaskId != null) {
            output.store("replicationTaskId", UUIDUtil.CODEC, replicationTaskId);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        mainNode.deserialize(input);
        upgrades.readFromNBT(input, "upgrades");
        // Missing keys load as an empty stack and zero values, which leaves the machine idle.
        craftingStack = input.read("craft", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        remainingCount = input.getIntOr("remaining", 0);
        progress = input.getIntOr("progress", 0);
        powered = input.getBooleanOr("powered", false);
        priority = input.getIntOr("priority", 0);
        bridgePos = input.read("bridge", BlockPos.CODEC).orElse(null);
        replicationTaskId = input.read("replicationTaskId", UUIDUtil.CODEC).orElse(null);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Only the stack, the remaining count and the powered flag reach clients; progress,
        // priority, the bridge and the task id stay on the server.
        try (ProblemReporter.ScopedCollector reporter = new ProblemReporter.ScopedCollector(
                problemPath(), LOGGER)) {
            TagValueOutput output = TagValueOutput.createWithContext(reporter, registries);
            output.store("craft", ItemStack.OPTIONAL_CODEC, craftingStack);
            output.putInt("remaining", remainingCount);
            output.putBoolean("powered", powered);
            return output.buildResult();
        }
    }

    @Override
    public void handleUpdateTag(ValueInput input) {
        // Replaces just the three synced fields, which is enough for isWorking and
        // getAnimationSpeed on the client.
        craftingStack = input.read("craft", ItemStack.OPTIONAL_CODEC).orElse(ItemStack.EMPTY);
        remainingCount = input.getIntOr("remaining", 0);
        powered = input.getBooleanOr("powered", false);
    }

    /** The data packet carries the update tag, so it is read the same way. */
    @Override
    public void onDataPacket(Connection net, ValueInput input) {
        handleUpdateTag(input);
    }

    @Override
    public @Nullable ClientboundBlockEntityDataPacket getUpdatePacket() {
        // The packet is built from getUpdateTag, so it carries the same three fields.
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
