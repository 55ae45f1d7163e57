/*
 * Bridges an AE2 cable grid and a Replication matter network from a part mounted on a cable host.
 * Lifecycle hooks register one Titanium network element at the host position, and a static
 * registry lets every bridge part be disconnected at once during world unload. AE2 sees the local
 * matter holders through a mounted storage it can read and extract from, and sees complete
 * replication chip patterns as crafting patterns. pushPattern writes the delivered matter back,
 * then either feeds an online AE2 worker or queues a Replication task sourced at this bridge. The
 * grid tick re-registers the element, moves AE2 power into the matter network's energy buffer,
 * retries pending worker feeds and runs task assignment.
 */
package net.galtatec.repae2bridge.parts;

import appeng.api.config.Actionable;
import appeng.api.crafting.IPatternDetails;
import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.crafting.ICraftingProvider;
import appeng.api.networking.security.IActionSource;
import appeng.api.networking.storage.IStorageService;
import appeng.api.networking.ticking.IGridTickable;
import appeng.api.networking.ticking.TickRateModulation;
import appeng.api.networking.ticking.TickingRequest;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartCollisionHelper;
import appeng.api.parts.IPartHost;
import appeng.api.parts.IPartItem;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.IStorageMounts;
import appeng.api.storage.IStorageProvider;
import appeng.api.storage.MEStorage;
import appeng.api.util.AECableType;
import appeng.me.helpers.MachineSource;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;
import appeng.parts.AEBasePart;

import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.api.task.IReplicationTask;
import com.buuz135.replication.block.tile.ChipStorageBlockEntity;
import com.buuz135.replication.calculation.MatterCompound;
import com.buuz135.replication.calculation.MatterValue;
import com.buuz135.replication.calculation.ReplicationCalculation;
import com.buuz135.replication.network.DefaultMatterNetworkElement;
import com.buuz135.replication.network.MatterNetwork;
import com.buuz135.replication.util.ReplicationEnergyStorage;
import com.buuz135.replication.util.TransferUtil;
import com.hrznstudio.titanium.block_network.NetworkManager;
import com.hrznstudio.titanium.block_network.element.NetworkElement;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.galtatec.repae2bridge.ae2.Ae2MatterHost;
import net.galtatec.repae2bridge.ae2.Ae2MatterTank;
import net.galtatec.repae2bridge.ae2.BridgeAe2WorkerFeed;
import net.galtatec.repae2bridge.ae2.BridgeReplicationTaskAssign;
import net.galtatec.repae2bridge.ae2.IAe2BridgeCraftHost;
import net.galtatec.repae2bridge.ae2.IRepAe2BridgeHost;
import net.galtatec.repae2bridge.ae2.MatterAmountMath;
import net.galtatec.repae2bridge.ae2.ReplicationMatterKey;
import net.galtatec.repae2bridge.block.entity.BridgeDeviceFederation;
import net.galtatec.repae2bridge.block.entity.BridgeMatterFederation;
import net.galtatec.repae2bridge.block.entity.RepAE2BridgeBlockEntity;
import net.galtatec.repae2bridge.menu.BridgeMenu;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/** Part on cables for matter holders, {@link IStorageProvider}, {@link ICraftingProvider}, energy. */
public class CableRepAe2BridgePart extends AEBasePart implements IRepAe2BridgeHost, IStorageProvider, ICraftingProvider,
        IGridTickable, Ae2MatterHost, IAe2BridgeCraftHost {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Server-side registry of bridge parts currently in the world, across all levels. It is filled
     * in addToWorld, pruned in removeFromWorld and emptied by
     * disconnectAllCableBridgesFromNetworks.
     */
    private static final Set<CableRepAe2BridgePart> activeCableBridges = new HashSet<>();

    /**
     * When true, each grid tick tries to top up the matter network's energy buffer from AE2 stored
     * power; the value is saved with the part.
     */
    private boolean feedReplicationEnergy = true;
    /**
     * Returned to AE2 as the pattern priority by getPatternPriority; it is saved, and changed
     * through setPriority.
     */
    private int priority = 0;

    /**
     * The single MEStorage that mountInventories hands to AE2, exposing the local matter holders.
     */
    private final MatterItemsStorage matterItemsStorage = new MatterItemsStorage();

    /**
     * Built lazily and rebuilt whenever the number of non-empty matter types changes; see
     * getOrCreateAe2MatterTanks.
     */
    private List<Ae2MatterTank> ae2MatterTanks;

    /**
     * Created on first request by getReplicationItemSink and reused afterwards.
     */
    private CableBridgeAe2ItemSink replicationItemSink;
    /**
     * One-shot guard for ensureCableElementClassified: once a remount has been tried, this part
     * instance never tries again, even if the attempt failed.
     */
    private boolean attemptedClassificationRemount;
    /**
     * Per output item, the crafts pushed by AE2 that still wait to be fed to an AE2 worker.
     * Entries are removed when they reach zero, and a non-empty map makes the tick rate faster.
     * writeToNBT does not store it, so it lives only in memory.
     */
    private final Map<Item, Integer> ae2InternalPending = new HashMap<>();
    /**
     * One-count copy of the chip pattern stack for each item in ae2InternalPending, which feedAll
     * needs on later ticks.
     */
    private final Map<Item, ItemStack> ae2InternalPatterns = new HashMap<>();

    /**
     * Cursor kept across calls and passed to every BridgeAe2WorkerFeed call, from both pushPattern
     * and the tick, so each feed continues from a shared position.
     */
    private final AtomicInteger ae2FeedCursor = new AtomicInteger();

    /**
     * Game time at which the two caches below were filled; Long.MIN_VALUE stands for no known
     * level.
     */
    private long ae2MatterViewTick = Long.MIN_VALUE;
    /**
     * AE2 network inventory snapshot for the current tick. It stays null when the grid or storage
     * service is unavailable.
     */
    @Nullable private KeyCounter ae2StacksCache;
    /**
     * Local matter holders of this bridge's matter network for the current tick.
     */
    @Nullable private List<NetworkElement> ae2LocalHoldersCache;

    /**
     * Makes the main node need a channel, draw 1 AE per tick while idle, and act as storage
     * provider, crafting provider and tickable. Without these services AE2 would never call
     * mountInventories, getAvailablePatterns or tickingRequest.
     */
    public CableRepAe2BridgePart(IPartItem<?> partItem) {
        super(partItem);
        getMainNode()
                .setFlags(GridFlags.REQUIRE_CHANNEL)
                .setIdlePowerUsage(1.0d)
                .addService(IStorageProvider.class, this)
                .addService(ICraftingProvider.class, this)
                .addService(IGridTickable.class, this);
    }

    /**
     * Any node state change re-requests the storage and pattern lists, but only once the node is
     * ready.
     */
    @Override
    protected void onMainNodeStateChanged(IGridNodeListener.State reason) {
        super.onMainNodeStateChanged(reason);
        if (getMainNode().isReady()) {
            IStorageProvider.requestUpdate(getMainNode());
            ICraftingProvider.requestUpdate(getMainNode());
        }
    }

    /**
     * Collision boxes in sixteenths of a block: a 12 by 12 plate 2 deep at the face, from z 14 to
     * 16, and an 8 by 8 neck behind it, from z 12 to 14.
     */
    public void getBoxes(IPartCollisionHelper bch) {
        bch.addBox(2, 2, 14, 14, 14, 16);
        bch.addBox(4, 4, 12, 12, 12, 14);
    }

    /**
     * The cable stub reaching the part is 2 units long: from the cable's edge at z 10 up to the
     * neck at z 12.
     */
    public float getCableConnectionLength(AECableType type) {
        return 2.0f;
    }

    /**
     * Returns true on both sides so the click counts as handled; only the server opens the bridge
     * menu, which it locates through this part.
     */
    @Override
    public boolean onUseWithoutItem(Player player, Vec3 pos) {
        if (!isClientSide()) {
            MenuOpener.open(BridgeMenu.TYPE, player, MenuLocators.forPart(this));
        }
        return true;
    }

    /**
     * During world unload the method returns right after super, so the part neither enters the
     * static registry nor joins the matter network. Otherwise the server registers it, registers
     * or re-checks the matter element at the host position, pokes the faced neighbor and asks AE2
     * to re-read storage and patterns if the node is ready.
     */
    @Override
    public void addToWorld() {
        super.addToWorld();
        if (RepAE2BridgeBlockEntity.isWorldUnloading()) {
            if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
                LOGGER.info("CableBridge{}: addToWorld skipped network join — world unloading", getLocationInfo());
            }
            return;
        }
        if (!isClientSide()) {
            activeCableBridges.add(this);
            if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
                LOGGER.info("CableBridge{}: Registered in active cable bridges (total: {})", getLocationInfo(), activeCableBridges.size());
            }
        }
        registerMatterElement();
        notifyAdjacentPipes();
        if (getMainNode().isReady()) {
            IStorageProvider.requestUpdate(getMainNode());
            ICraftingProvider.requestUpdate(getMainNode());
        }
    }

    /**
     * The registry entry is dropped first. During unload the matter element is removed outright,
     * even if a sibling bridge part shares the host. Otherwise it is removed only when no sibling
     * remains, and the faced neighbor is notified. super runs last, so the host and level can
     * still be reached for these lookups.
     */
    @Override
    public void removeFromWorld() {
        boolean serverUnloading = RepAE2BridgeBlockEntity.isWorldUnloading();
        if (!isClientSide()) {
            activeCableBridges.remove(this);
            if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
                LOGGER.info("CableBridge{}: Removed from active cable bridges (remaining: {})", getLocationInfo(), activeCableBridges.size());
            }
        }
        if (serverUnloading) {
            if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
                LOGGER.info("CableBridge{}: removeFromWorld during unload — force disconnect, skip pipe notify", getLocationInfo());
            }
            disconnectFromMatterNetwork();
        } else {
            unregisterMatterElementIfOrphaned();
            notifyAdjacentPipes();
        }
        super.removeFromWorld();
    }

    /**
     * Builds a log suffix with dimension id, coordinates and side, printing unknown for a missing
     * level or side; only debug logging uses it.
     */
    private String getLocationInfo() {
        Level level = getLevel();
        BlockPos pos = getBlockPos();
        Direction side = getSide();
        String dimension = level != null ? level.dimension().identifier().toString() : "unknown";
        String sideStr = side != null ? side.getSerializedName() : "unknown";
        return " [Dimension: " + dimension + "] [Position: " + pos.getX() + ", " + pos.getY() + ", " + pos.getZ() + "] [Side: " + sideStr + "]";
    }

    /**
     * Removes whatever Titanium element sits at the host position, whether or not this part added
     * it. The client side, a missing level or the BlockPos.ZERO no-host value make the call do
     * nothing. Exceptions are caught and logged only when debug logging is on.
     */
    public void disconnectFromMatterNetwork() {
        Level level = getLevel();
        BlockPos pos = getBlockPos();
        if (level == null || level.isClientSide() || pos.equals(BlockPos.ZERO)) {
            return;
        }
        try {
            NetworkManager titaniumManager = NetworkManager.get(level);
            if (titaniumManager != null) {
                NetworkElement titaniumElement = titaniumManager.getElement(pos);
                if (titaniumElement != null) {
                    if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
                        LOGGER.info("CableBridge{}: Removing from Titanium/Replication NetworkManager", getLocationInfo());
                    }
                    titaniumManager.removeElement(pos);
                    if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
                        LOGGER.info("CableBridge{}: Titanium/Replication network disconnected", getLocationInfo());
                    }
                } else if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
                    LOGGER.info("CableBridge{}: No matter network element to remove", getLocationInfo());
                }
            }
        } catch (Exception e) {
            if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
                LOGGER.warn("CableBridge{}: Error disconnecting from Titanium/Replication network: {}", getLocationInfo(), e.getMessage());
            }
        }
    }

    /**
     * Walks a copy of the registry and keys each part by dimension plus packed position, because
     * bridge parts on one cable host share a single element at that position.
     */
    public static void disconnectAllCableBridgesFromNetworks() {
        List<CableRepAe2BridgePart> toDisconnect = new ArrayList<>(activeCableBridges);
        if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
            LOGGER.info("CableRepAe2Bridge: Starting matter network disconnection for {} cable bridges", toDisconnect.size());
        }
        int successCount = 0;
        int failureCount = 0;
        Set<String> cleared = new HashSet<>();
        for (CableRepAe2BridgePart cableBridge : toDisconnect) {
            try {
                Level level = cableBridge.getLevel();
                BlockPos pos = cableBridge.getBlockPos();
                // Parts with no level or with the BlockPos.ZERO no-host value are skipped and not
                // counted as failures.
                if (level == null || pos.equals(BlockPos.ZERO)) {
                    if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
                        LOGGER.info("CableRepAe2Bridge: Skipping cable bridge with invalid level/pos{}", cableBridge.getLocationInfo());
                    }
                    continue;
                }
                // Example: parts on the north and up faces of one cable produce the same key, so
                // the second is skipped and removeElement runs once for that position.
                String key = level.dimension().identifier().toString() + "|" + pos.asLong();
                if (!cleared.add(key)) {
                    if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
                        LOGGER.info("CableRepAe2Bridge: Skipping duplicate pos for cable bridge at {}", cableBridge.getLocationInfo());
                    }
                    continue;
                }
                if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
                    LOGGER.info("CableRepAe2Bridge: Disconnecting cable bridge at {}", cableBridge.getLocationInfo());
                }
                cableBridge.disconnectFromMatterNetwork();
                successCount++;
            } catch (Exception e) {
                if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
                    LOGGER.warn("CableRepAe2Bridge: Failed to disconnect cable bridge: {}", e.getMessage());
                }
                failureCount++;
            }
        }
        // Cleared even for skipped or failed parts, so later addToWorld calls start from an empty
        // registry.
        activeCableBridges.clear();
        if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
            LOGGER.info("CableRepAe2Bridge: Cable matter network disconnection completed - {} successful, {} failed", successCount, failureCount);
        }
    }

    /**
     * Only the energy flag and the priority are stored.
     */
    @Override
    public void writeToNBT(ValueOutput data) {
        super.writeToNBT(data);
        data.putBoolean("feedReplicationEnergy", feedReplicationEnergy);
        data.putInt("priority", priority);
    }

    /**
     * Missing keys fall back to true for the energy flag and to -100 for priority, so a part read
     * without a saved priority gets -100 rather than the field's initial 0.
     */
    @Override
    public void readFromNBT(ValueInput data) {
        super.readFromNBT(data);
        feedReplicationEnergy = data.getBooleanOr("feedReplicationEnergy", true);
        priority = data.getIntOr("priority", -100);
    }

    @Override
    public boolean isFeedReplicationEnergy() {
        return feedReplicationEnergy;
    }

    /**
     * Marks the host for save so the flag survives a reload; the next tick's energy transfer
     * already honours it.
     */
    @Override
    public void setFeedReplicationEnergy(boolean feed) {
        this.feedReplicationEnergy = feed;
        getHost().markForSave();
    }

    public int getPriority() {
        return priority;
    }

    /**
     * Besides saving, asks AE2 to re-read patterns and storage when the node is ready, because
     * getPatternPriority returns this value.
     */
    public void setPriority(int newValue) {
        priority = newValue;
        getHost().markForSave();
        if (getMainNode().isReady()) {
            ICraftingProvider.requestUpdate(getMainNode());
            IStorageProvider.requestUpdate(getMainNode());
        }
    }

    public List<? extends Ae2MatterTank> getAe2MatterTanks() {
        return getOrCreateAe2MatterTanks();
    }

    /**
     * Counts the non-null, non-EMPTY matter types first and rebuilds only when that count differs
     * from the cached list size. Example: a registry holding EMPTY plus three real types yields
     * three tanks, and a fourth real type triggers a rebuild with four. A change that keeps the
     * count the same keeps the old list.
     */
    private List<Ae2MatterTank> getOrCreateAe2MatterTanks() {
        int n = 0;
        for (IMatterType t : ReplicationRegistry.MATTER_TYPES_REGISTRY) {
            if (t != null && !t.equals(MatterType.EMPTY)) {
                n++;
            }
        }
        if (ae2MatterTanks == null || ae2MatterTanks.size() != n) {
            List<Ae2MatterTank> list = new ArrayList<>();
            for (IMatterType t : ReplicationRegistry.MATTER_TYPES_REGISTRY) {
                if (t != null && !t.equals(MatterType.EMPTY)) {
                    list.add(new Ae2MatterTank(this, t));
                }
            }
            ae2MatterTanks = list;
        }
        return ae2MatterTanks;
    }

    /**
     * Reports the matter held elsewhere in AE2. It takes the grid's total for the type and
     * subtracts what the local holders hold, because the mounted MatterItemsStorage already
     * reports those holders into the same total. Example: AE2 shows 500 and the local holders hold
     * 200, so 300 is returned; the max with zero keeps a larger local sum from giving a negative
     * result.
     */
    @Override
    public long getAe2MatterAmount(IMatterType type) {
        var key = ReplicationMatterKey.of(type);
        if (key == null || !getMainNode().isReady()) {
            return 0L;
        }
        var stacks = getCachedAe2Stacks();
        if (stacks == null) {
            return 0L;
        }
        // When the direct lookup gives zero or less, every entry is scanned with equals and the
        // matches are summed, as a second way to find the type's amount.
        long ae2Stored = stacks.get(key);
        if (ae2Stored <= 0L) {
            long sum = 0L;
            for (var e : stacks) {
                if (key.equals(e.getKey())) {
                    sum += e.getLongValue();
                }
            }
            ae2Stored = sum;
        }
        long externalLocal = BridgeMatterFederation.sumPhysicalMatter(getCachedLocalHolders(), type);
        return Math.max(0L, ae2Stored - externalLocal);
    }

    @Nullable
    private KeyCounter getCachedAe2Stacks() {
        refreshAe2MatterViewCache();
        return ae2StacksCache;
    }

    /**
     * Returns an empty list instead of null, so callers can sum over it directly.
     */
    private List<NetworkElement> getCachedLocalHolders() {
        refreshAe2MatterViewCache();
        return ae2LocalHoldersCache != null ? ae2LocalHoldersCache : List.of();
    }

    /**
     * Refills both caches at most once per game tick. A second call in the same tick returns early
     * only if both caches are non-null, so while the AE2 grid or storage is unavailable the stacks
     * cache stays null and each call in that tick repeats the work. The holder list is refreshed
     * before the readiness checks, so it is current even when AE2 is offline.
     */
    private void refreshAe2MatterViewCache() {
        Level level = getLevel();
        long tick = level != null ? level.getGameTime() : Long.MIN_VALUE;
        if (ae2MatterViewTick == tick && ae2StacksCache != null && ae2LocalHoldersCache != null) {
            return;
        }
        ae2MatterViewTick = tick;
        ae2StacksCache = null;
        ae2LocalHoldersCache = BridgeMatterFederation.localHolders(getMatterNetwork(), getBlockPos());
        if (!getMainNode().isReady()) {
            return;
        }
        var grid = getMainNode().getGrid();
        if (grid == null) {
            return;
        }
        var storage = grid.getStorageService();
        if (storage == null) {
            return;
        }
        // getAvailableStacks builds a counter for the whole network inventory; the per-tick cache
        // keeps this from repeating for each matter type.
        ae2StacksCache = storage.getInventory().getAvailableStacks();
    }

    /**
     * Asks the AE2 inventory how much of the type it would accept, using a simulated insert of one
     * billion units from this machine, so the answer never exceeds 1,000,000,000. Example: storage
     * that could take 3,000 reports 3,000. A missing key, grid or storage service gives 0.
     */
    @Override
    public long getAe2MatterFreeSpace(IMatterType type) {
        var key = ReplicationMatterKey.of(type);
        if (key == null || !getMainNode().isReady()) {
            return 0L;
        }
        var grid = getMainNode().getGrid();
        if (grid == null) {
            return 0L;
        }
        var storage = grid.getStorageService();
        if (storage == null) {
            return 0L;
        }
        long probe = 1_000_000_000L;
        long can = storage.getInventory().insert(key, probe, Actionable.SIMULATE, new MachineSource(this));
        return Math.max(0L, can);
    }

    /**
     * Inserts matter into the AE2 inventory, or simulates it, and returns the accepted amount.
     * Zero or negative amounts, an unknown type or an unready node give 0 without touching AE2.
     */
    @Override
    public long insertAe2Matter(IMatterType type, long amount, boolean simulate) {
        var key = ReplicationMatterKey.of(type);
        if (key == null || amount <= 0L || !getMainNode().isReady()) {
            return 0L;
        }
        var grid = getMainNode().getGrid();
        if (grid == null) {
            return 0L;
        }
        var storage = grid.getStorageService();
        if (storage == null) {
            return 0L;
        }
        return storage.getInventory().insert(key, amount, simulate ? Actionable.SIMULATE : Actionable.MODULATE, new MachineSource(this));
    }

    /**
     * Extracts from the whole AE2 inventory, so while the part is active the extraction can also
     * reach the local holders through this part's own mount.
     */
    @Override
    public long extractAe2Matter(IMatterType type, long amount, boolean simulate) {
        var key = ReplicationMatterKey.of(type);
        if (key == null || amount <= 0L || !getMainNode().isReady()) {
            return 0L;
        }
        var grid = getMainNode().getGrid();
        if (grid == null) {
            return 0L;
        }
        var storage = grid.getStorageService();
        if (storage == null) {
            return 0L;
        }
        return storage.getInventory().extract(key, amount, simulate ? Actionable.SIMULATE : Actionable.MODULATE, new MachineSource(this));
    }

    /**
     * Created on first use and kept for the life of the part.
     */
    public CableBridgeAe2ItemSink getReplicationItemSink() {
        if (replicationItemSink == null) {
            replicationItemSink = new CableBridgeAe2ItemSink(this);
        }
        return replicationItemSink;
    }

    /**
     * Inserts the whole stack into AE2 for real and returns true only when every item was
     * accepted. After a partial insert the accepted items stay in AE2 and the method returns
     * false.
     */
    @Override
    public boolean receiveItemFromReplicator(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        if (!getMainNode().isReady() || getMainNode().getNode() == null) {
            return false;
        }
        IGrid grid = getMainNode().getNode().getGrid();
        if (grid == null) {
            return false;
        }

        IStorageService storageService = grid.getStorageService();
        if (storageService == null) {
            return false;
        }

        AEItemKey itemKey = AEItemKey.of(stack);
        long amountInserted = storageService.getInventory().insert(itemKey, stack.getCount(), Actionable.MODULATE, new MachineSource(this));
        return amountInserted >= stack.getCount();
    }

    /**
     * Returns the accepted count, clamped to Integer.MAX_VALUE because AE2 reports a long. Unlike
     * receiveItemFromReplicator, it reports a partial insert by its count.
     */
    @Override
    public int insertCraftedToAe2(ItemStack stack, int count) {
        if (stack.isEmpty() || count <= 0) {
            return 0;
        }
        if (!getMainNode().isReady() || getMainNode().getNode() == null) {
            return 0;
        }
        IGrid grid = getMainNode().getNode().getGrid();
        if (grid == null) {
            return 0;
        }

        IStorageService storageService = grid.getStorageService();
        if (storageService == null) {
            return 0;
        }

        AEItemKey itemKey = AEItemKey.of(stack);
        long amountInserted = storageService.getInventory().insert(itemKey, count, Actionable.MODULATE, new MachineSource(this));
        return (int) Math.min(Integer.MAX_VALUE, amountInserted);
    }

    /**
     * Takes the matter cost of crafts copies of internalOut in two passes. The first checks that
     * every matter type can be covered, the second drains, so a shortfall found in the check
     * leaves nothing drained. An item without a matter compound costs nothing and returns true. In
     * the drain pass AE2 is used first and the local holders cover the rest; if a type still falls
     * short, false is returned after earlier types were already drained.
     */
    @Override
    public boolean drainMatterForAe2Internal(ItemStack internalOut, int crafts) {
        if (crafts <= 0 || internalOut == null || internalOut.isEmpty()) {
            return false;
        }
        MatterCompound compound = ReplicationCalculation.getMatterCompound(internalOut);
        if (compound == null) {
            return true;
        }
        MatterNetwork network = getMatterNetwork();
        List<NetworkElement> holders = BridgeMatterFederation.localHolders(network, getBlockPos());
        for (MatterValue v : compound.getValues().values()) {
            long need = MatterAmountMath.ceilTimesCount(v.getAmount(), crafts);
            if (need <= 0L) {
                continue;
            }
            IMatterType type = v.getMatter();
            // Simulated only; the real extraction happens in the second loop.
            long available = extractAe2Matter(type, need, true);
            // Local physical matter is only added when the simulated AE2 extract falls short and
            // the part is inactive: while active, its own AE2 mount already counts the local holders.
            if (available < need && !isPartActive()) {
                available += BridgeMatterFederation.sumPhysicalMatter(holders, type);
            }
            if (available < need) {
                return false;
            }
        }
        for (MatterValue v : compound.getValues().values()) {
            long need = MatterAmountMath.ceilTimesCount(v.getAmount(), crafts);
            if (need <= 0L) {
                continue;
            }
            IMatterType type = v.getMatter();
            long drained = extractAe2Matter(type, need, false);
            long remaining = need - drained;
            if (remaining > 0L) {
                remaining -= BridgeMatterFederation.drainPhysicalMatter(holders, type, remaining, false);
            }
            if (remaining > 0L) {
                return false;
            }
            // The network recomputes its tank value after each drained type.
            if (network != null) {
                network.onTankValueChanged(type);
            }
        }
        // AE2 re-reads this part's mounted storage, since the local holder contents may have
        // changed.
        if (getMainNode().isReady()) {
            IStorageProvider.requestUpdate(getMainNode());
        }
        return true;
    }

    /**
     * Gives back what drainMatterForAe2Internal took for crafts whose items were not delivered.
     * As in restoreCraftMatterToNetwork, local holders are filled first and AE2 takes any
     * remainder.
     */
    @Override
    public void returnMatterForAe2Internal(ItemStack internalOut, int crafts) {
        // Uses the same per-type amount as drainMatterForAe2Internal, so a return matches the
        // earlier take; the amount AE2 accepts for the remainder is not checked.
        MatterCompound compound = ReplicationCalculation.getMatterCompound(internalOut);
        if (crafts <= 0 || compound == null) {
            return;
        }
        MatterNetwork network = getMatterNetwork();
        List<NetworkElement> holders = BridgeMatterFederation.localHolders(network, getBlockPos());
        for (MatterValue v : compound.getValues().values()) {
            IMatterType type = v.getMatter();
            long amount = MatterAmountMath.ceilTimesCount(v.getAmount(), crafts);
            long remaining = amount - BridgeMatterFederation.fillPhysicalMatter(holders, type, amount, false);
            if (remaining > 0L) {
                insertAe2Matter(type, remaining, false);
            }
            if (network != null) {
                network.onTankValueChanged(type);
            }
        }
        if (getMainNode().isReady()) {
            IStorageProvider.requestUpdate(getMainNode());
        }
    }

    /**
     * True when the federation lookup finds a pending task with this id starting from this part's
     * matter network.
     */
    @Override
    public boolean hasPendingReplicationTask(UUID taskId) {
        return BridgeDeviceFederation.findPendingTask(getMatterNetwork(), taskId) != null;
    }

    /**
     * Reservation that can be repeated without effect. Stored matter is keyed by the assembler's
     * packed position, so an existing entry means nothing more is stored. Otherwise the task
     * stores matter for that assembler in the network returned with the task, and the result
     * reports whether an entry now exists.
     */
    @Override
    public boolean ensureMatterReservedForWorker(UUID taskId, BlockPos assemblerPos) {
        Level level = getLevel();
        if (taskId == null || assemblerPos == null || level == null || level.isClientSide()) {
            return false;
        }
        BridgeDeviceFederation.PendingTaskRef ref = BridgeDeviceFederation.findPendingTask(getMatterNetwork(), taskId);
        if (ref == null) {
            return false;
        }
        IReplicationTask task = ref.task();
        MatterNetwork network = ref.network();
        if (task.getStoredMatterStack().containsKey(assemblerPos.asLong())) {
            return true;
        }
        task.storeMatterStacksFor(level, assemblerPos, network);
        return task.getStoredMatterStack().containsKey(assemblerPos.asLong());
    }

    /**
     * Puts one unit of the replicated item into the item handler at the task's source position,
     * queried from the up side. Only when the whole unit is accepted does it finalize the
     * replication for the assembler and notify the network. Example: a unit stack of 4 still
     * inserts a single copy; any rejection returns false with the task untouched.
     */
    @Override
    public boolean deliverMatterAssemblerReplicationUnit(ItemStack unit, UUID taskId, BlockPos assemblerPos) {
        Level level = getLevel();
        if (unit.isEmpty() || taskId == null || level == null || level.isClientSide()) {
            return false;
        }
        BridgeDeviceFederation.PendingTaskRef ref = BridgeDeviceFederation.findPendingTask(getMatterNetwork(), taskId);
        if (ref == null) {
            return false;
        }
        IReplicationTask task = ref.task();
        MatterNetwork network = ref.network();
        BlockPos chamberPos = task.getSource();
        // A source block without an item handler capability on that side ends the delivery with
        // false.
        ResourceHandler<ItemResource> storage = level.getCapability(Capabilities.Item.BLOCK, chamberPos, Direction.UP);
        if (storage == null) {
            return false;
        }
        ItemStack insert = TransferUtil.insertItem(storage, unit.copyWithCount(1), false);
        if (!insert.isEmpty()) {
            return false;
        }
        task.finalizeReplication(level, assemblerPos, network);
        if (level instanceof ServerLevel serverLevel) {
            network.onTaskValueChanged(task, serverLevel);
        }
        return true;
    }

    /**
     * Pending tasks sourced at this bridge are collected first and cancelled through the network
     * after the loop, so the task map is not changed while being iterated and their reserved matter
     * goes back to the network's tanks.
     */
    @Override
    public void cancelAe2LinkedReplicationWork() {
        BlockPos bridgePos = getBlockPos();
        Level level = getLevel();
        MatterNetwork network = getMatterNetwork();
        if (network != null) {
            Map<String, IReplicationTask> pending = network.getTaskManager().getPendingTasks();
            List<String> toRemove = new ArrayList<>();
            for (Map.Entry<String, IReplicationTask> e : pending.entrySet()) {
                IReplicationTask task = e.getValue();
                if (task == null || !bridgePos.equals(task.getSource())) {
                    continue;
                }
                toRemove.add(e.getKey());
                // Replicator ids are packed positions decoded with BlockPos.of. The set is copied
                // before looping, and each position whose block entity is one of the bridge's
                // worker types has its job aborted.
                for (long rep : new HashSet<>(task.getReplicatorsOnTask())) {
                    if (level == null) {
                        continue;
                    }
                    BlockEntity be = level.getBlockEntity(BlockPos.of(rep));
                    if (be instanceof net.galtatec.repae2bridge.block.entity.MatterAssemblerBlockEntity mb) {
                        mb.abortJob();
                    } else if (be instanceof net.galtatec.repae2bridge.block.entity.ReplicationUnitBlockEntity rb) {
                        rb.abortJob();
                    }
                }
            }
            for (String id : toRemove) {
                network.cancelTask(id, level);
            }
        }
        // Also aborts AE2-side workers bound to this bridge position, including any that no
        // pending task lists.
        var grid = getMainNode().getGrid();
        if (grid != null) {
            for (var assembler : grid.getMachines(net.galtatec.repae2bridge.block.entity.MatterAssemblerBlockEntity.class)) {
                if (assembler != null && bridgePos.equals(assembler.getBridgePos())) {
                    assembler.abortJob();
                }
            }
            for (var chamber : grid.getMachines(net.galtatec.repae2bridge.block.entity.ReplicationUnitBlockEntity.class)) {
                if (chamber != null && bridgePos.equals(chamber.getBridgePos())) {
                    chamber.abortJob();
                }
            }
        }
        // Pending worker feeds and their pattern copies are dropped as well, and the host is
        // marked for save.
        ae2InternalPending.clear();
        ae2InternalPatterns.clear();
        if (getHost() != null) {
            getHost().markForSave();
        }
    }

    /**
     * Called when AE2-held matter changes so both sides refresh: the matter network recomputes the
     * type's tank value and AE2 re-reads the mounted storage. A null or EMPTY type skips only the
     * network step.
     */
    @Override
    public void notifyAe2MatterChanged(IMatterType type) {
        MatterNetwork network = getMatterNetwork();
        if (network != null && type != null && !type.equals(MatterType.EMPTY)) {
            network.onTankValueChanged(type);
        }
        if (getMainNode().isReady()) {
            IStorageProvider.requestUpdate(getMainNode());
        }
        if (getHost() != null) {
            getHost().markForSave();
        }
    }

    public ItemStack getMainMenuIcon() {
        return new ItemStack(getPartItem());
    }

    /**
     * Reopens the bridge's main menu from any sub-menu; the subMenu argument is not used.
     */
    public void returnToMainMenu(Player player, appeng.menu.ISubMenu subMenu) {
        MenuOpener.open(BridgeMenu.TYPE, player, MenuLocators.forPart(this));
    }

    public IGridNode getActionableNode() {
        return getGridNode();
    }

    /**
     * Null when there is no host or no host block entity, which the methods here treat as not
     * placed in a world.
     */
    public Level getLevel() {
        return getHost() != null && getHost().getBlockEntity() != null ? 
               getHost().getBlockEntity().getLevel() : null;
    }

    /**
     * BlockPos.ZERO stands for no host, which is why methods throughout the part reject that
     * position.
     */
    public BlockPos getBlockPos() {
        return getHost() != null && getHost().getBlockEntity() != null ? 
               getHost().getBlockEntity().getBlockPos() : BlockPos.ZERO;
    }

    /**
     * Finds the Titanium element registered at the host position and returns its network only if
     * that network is a MatterNetwork. The result is null when the part is not placed, the manager
     * is absent or no element is registered yet.
     */
    @Nullable
    public MatterNetwork getMatterNetwork() {
        Level level = getLevel();
        BlockPos pos = getBlockPos();
        if (level == null || pos.equals(BlockPos.ZERO)) {
            return null;
        }
        NetworkManager networkManager = NetworkManager.get(level);
        if (networkManager == null) {
            return null;
        }
        NetworkElement element = networkManager.getElement(pos);
        if (element != null && element.getNetwork() instanceof MatterNetwork matterNetwork) {
            return matterNetwork;
        }
        return null;
    }

    /**
     * Online means AE2 reports the node powered and, given REQUIRE_CHANNEL, holding a channel;
     * while false, the mounted storage is empty and no patterns are offered.
     */
    public boolean isPartActive() {
        return getMainNode().isOnline();
    }

    /**
     * Static check for other code: true only when the host at cablePos carries a bridge part on
     * exactly that face.
     */
    public static boolean hasBridgePartFacing(Level level, BlockPos cablePos, Direction face) {
        if (level == null || cablePos == null || face == null) {
            return false;
        }
        BlockEntity be = level.getBlockEntity(cablePos);
        if (be instanceof IPartHost host) {
            IPart part = host.getPart(face);
            return part instanceof CableRepAe2BridgePart;
        }
        return false;
    }

    /**
     * Mounts the matter view at priority -1 << 30, which is -1073741824, far below the default of
     * 0.
     */
    @Override
    public void mountInventories(IStorageMounts storageMounts) {
        storageMounts.mount(matterItemsStorage, -1 << 30);
    }

    /**
     * View of the local matter holders for AE2 that supports reading and extraction. Inserts are
     * always refused, so AE2 stores incoming matter elsewhere, and contents are reported and
     * drained only while the part is online.
     */
    private final class MatterItemsStorage implements MEStorage {
        @Override
        public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
            return 0;
        }

        /**
         * Only ReplicationMatterKey requests with a real type are served, and they drain the local
         * holders. A real drain that moved matter updates the network's tank value and marks the
         * host for save; a simulated call passes the simulate flag to the holders.
         */
        @Override
        public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
            if (!isPartActive() || amount <= 0) {
                return 0;
            }
            
            if (what instanceof ReplicationMatterKey replicationKey) {
                IMatterType matterType = replicationKey.resolveMatterType();
                if (matterType != null && !matterType.equals(MatterType.EMPTY)) {
                    MatterNetwork network = getMatterNetwork();
                    List<NetworkElement> holders = BridgeMatterFederation.localHolders(network, getBlockPos());
                    long drained = BridgeMatterFederation.drainPhysicalMatter(holders, matterType, amount, mode == Actionable.SIMULATE);
                    if (!mode.isSimulate() && drained > 0) {
                        if (network != null) {
                            network.onTankValueChanged(matterType);
                        }
                        getHost().markForSave();
                    }
                    return drained;
                }
            }
            return 0;
        }

        @Override
        public Component getDescription() {
            return Component.literal("Replication Matter Storage");
        }

        /**
         * Reports each non-empty type's sum across the local holders and skips zero totals;
         * getAe2MatterAmount later subtracts this same sum from the AE2 total.
         */
        @Override
        public void getAvailableStacks(KeyCounter out) {
            if (!isPartActive()) return;
            MatterNetwork network = getMatterNetwork();
            if (network == null) return;
            List<NetworkElement> holders = BridgeMatterFederation.localHolders(network, getBlockPos());
            for (IMatterType matterType : ReplicationRegistry.MATTER_TYPES_REGISTRY) {
                if (matterType == null || matterType.equals(MatterType.EMPTY)) {
                    continue;
                }
                long amount = BridgeMatterFederation.sumPhysicalMatter(holders, matterType);
                if (amount <= 0) {
                    continue;
                }
                ReplicationMatterKey key = ReplicationMatterKey.of(matterType);
                if (key != null) {
                    out.add(key, amount);
                }
            }
        }
    }

    /**
     * Offers AE2 one pattern per item, built from complete chip patterns (completion exactly 1.0)
     * in the chip storages the federation lists for this network. The seen set keeps the first
     * chip pattern for an item and drops later ones. Items without a matter compound or encoded
     * details are skipped, and any exception gives an empty list for that request.
     */
    @Override
    public List<IPatternDetails> getAvailablePatterns() {
        List<IPatternDetails> result = new ArrayList<>();
        try {
            MatterNetwork network = getMatterNetwork();
            Level level = getLevel();
            if (network == null || level == null || !isPartActive()) {
                return result;
            }
            Set<Item> seen = new HashSet<>();
            for (var elem : BridgeDeviceFederation.localChipSuppliers(network)) {
                BlockEntity be = elem.getLevel().getBlockEntity(elem.getPos());
                if (!(be instanceof ChipStorageBlockEntity chip)) continue;
                for (final var pattern : chip.getPatterns(level, chip)) {
                    if (pattern.getStack().isEmpty() || pattern.getCompletion() != 1.0F) continue;
                    var item = pattern.getStack().getItem();
                    if (!seen.add(item)) continue;
                    var compound = ReplicationCalculation.getMatterCompound(pattern.getStack());
                    if (compound == null) continue;
                    var details = net.galtatec.repae2bridge.ae2.encoding.ReplicationBridgePatternDetails.of(pattern.getStack());
                    if (details != null) {
                        result.add(details);
                    }
                }
            }
        } catch (Exception e) {
            if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
                LOGGER.warn("CableBridge{}: getAvailablePatterns failed: {}", getLocationInfo(), e.getMessage());
            }
            return List.of();
        }
        return result;
    }

    /**
     * Accepts a craft from AE2 when the pattern has exactly one output, an item that a complete
     * chip pattern also produces. The matter AE2 delivered as inputs is first written back to the
     * local holders or to AE2. If a worker is online the craft is then offered to it, and only
     * when no worker takes it is a Replication task queued with this bridge as source.
     */
    @Override
    public boolean pushPattern(IPatternDetails patternDetails, KeyCounter[] inputHolder) {
        MatterNetwork network = getMatterNetwork();
        Level level = getLevel();
        if (network == null || level == null || !isPartActive() || patternDetails == null) {
            return false;
        }
        var outputs = patternDetails.getOutputs();
        if (outputs.size() != 1) {
            return false;
        }
        var output = outputs.iterator().next();
        // Fluid or matter outputs are refused; only item outputs can be matched to chip patterns.
        if (!(output.what() instanceof AEItemKey outKey)) {
            return false;
        }
        ItemStack internalOut = ItemStack.EMPTY;
        for (var elem : BridgeDeviceFederation.localChipSuppliers(network)) {
            BlockEntity be = elem.getLevel().getBlockEntity(elem.getPos());
            if (!(be instanceof ChipStorageBlockEntity chip)) continue;
            for (final var pattern : chip.getPatterns(level, chip)) {
                // The first complete chip pattern for the output item wins, and the outer loop
                // stops once one is found.
                if (pattern.getStack().getItem().equals(outKey.getItem()) && pattern.getCompletion() == 1.0F) {
                    internalOut = pattern.getStack();
                    break;
                }
            }
            if (!internalOut.isEmpty()) break;
        }
        if (internalOut.isEmpty()) {
            return false;
        }
        if (!restoreCraftMatterToNetwork(inputHolder, internalOut)) {
            return false;
        }
        IGrid grid = getMainNode().getGrid();
        BlockPos bridgePos = getBlockPos();
        // The pending count is raised by one for this craft before feeding and then compared with
        // the count from before. Example: with 2 already pending the count becomes 3; if feeding
        // leaves 1, then 1 < 3 shows a worker took at least one and the craft is done here. If
        // feeding leaves 3, nothing was taken, so the added craft is withdrawn back to 2 and a
        // task is queued instead.
        if (BridgeAe2WorkerFeed.hasOnlineWorker(grid)) {
                var item = internalOut.getItem();
                int before = ae2InternalPending.getOrDefault(item, 0);
                ae2InternalPending.merge(item, 1, Integer::sum);
                ae2InternalPatterns.put(item, internalOut.copyWithCount(1));
                int left = BridgeAe2WorkerFeed.feedItem(grid, bridgePos, internalOut, ae2InternalPending.get(item), ae2FeedCursor);
                if (left <= 0) {
                    ae2InternalPending.remove(item);
                } else {
                    ae2InternalPending.put(item, left);
                }
                int after = ae2InternalPending.getOrDefault(item, 0);
                if (after < before + 1) {
                    getHost().markForSave();
                    return true;
                }
                // Withdrawing the only pending craft removes the item from both maps.
                if (after <= 1) {
                    ae2InternalPending.remove(item);
                    ae2InternalPatterns.remove(item);
                } else {
                    ae2InternalPending.put(item, after - 1);
                }
        }
        // A single-count task in MULTIPLE mode sourced at this bridge position, which is how
        // cancelAe2LinkedReplicationWork finds it later.
        var task = new com.buuz135.replication.api.task.ReplicationTask(
                internalOut, 1, IReplicationTask.Mode.MULTIPLE, bridgePos, false);
        String key = task.getUuid().toString();
        // The task goes straight into the pending map, keyed by its UUID string.
        network.getTaskManager().getPendingTasks().put(key, task);
        if (level instanceof ServerLevel serverLevel) {
            network.onTaskValueChanged(task, serverLevel);
        }
        getHost().markForSave();
        return true;
    }

    /**
     * Checks that the input counters hold enough of every matter type, then writes the compound's
     * cost back, to the local holders first and to AE2 for the rest. Each type's cost is rounded
     * up, so 2.5 needs 3. Only the cost is written back, not the full delivered amount; if a type
     * falls short during writing, false is returned with earlier types already written.
     */
    private boolean restoreCraftMatterToNetwork(KeyCounter[] inputHolder, ItemStack internalOut) {
        MatterCompound compound = ReplicationCalculation.getMatterCompound(internalOut);
        if (compound == null) {
            return true;
        }
        // Delivered matter is summed across all counters, so one type split over two counters, say
        // 2 and 1, counts as 3.
        Map<IMatterType, Long> delivered = new HashMap<>();
        if (inputHolder != null) {
            for (KeyCounter counter : inputHolder) {
                if (counter == null) continue;
                for (var entry : counter) {
                    if (entry.getKey() instanceof ReplicationMatterKey mk) {
                        IMatterType type = mk.resolveMatterType();
                        if (type != null && !type.equals(MatterType.EMPTY)) {
                            delivered.merge(type, entry.getLongValue(), Long::sum);
                        }
                    }
                }
            }
        }
        for (MatterValue value : compound.getValues().values()) {
            IMatterType type = value.getMatter();
            long need = (long) Math.ceil(value.getAmount());
            if (need <= 0) continue;
            if (delivered.getOrDefault(type, 0L) < need) {
                return false;
            }
        }
        List<NetworkElement> holders = BridgeMatterFederation.localHolders(getMatterNetwork(), getBlockPos());
        for (MatterValue value : compound.getValues().values()) {
            IMatterType type = value.getMatter();
            long need = (long) Math.ceil(value.getAmount());
            if (need <= 0) continue;
            long filled = BridgeMatterFederation.fillPhysicalMatter(holders, type, need, false);
            long remaining = need - filled;
            if (remaining > 0) {
                long inserted = insertAe2Matter(type, remaining, false);
                if (inserted < remaining) {
                    return false;
                }
            }
            MatterNetwork network = getMatterNetwork();
            if (network != null) {
                network.onTankValueChanged(type);
            }
        }
        return true;
    }

    /**
     * Never reports busy, so AE2 may push patterns whenever it chooses.
     */
    @Override
    public boolean isBusy() {
        return false;
    }

    @Override
    public int getPatternPriority() {
        return priority;
    }

    /**
     * Asks to be ticked every 10 to 40 ticks, starting awake.
     */
    @Override
    public TickingRequest getTickingRequest(IGridNode node) {
        return new TickingRequest(10, 40, false);
    }

    /**
     * Each server call keeps the matter element registered, moves energy, retries pending worker
     * feeds, assigns tasks and periodically refreshes AE2's storage and pattern views. Returning
     * FASTER while feeds are pending shortens the interval toward 10 ticks; otherwise the current
     * rate is kept.
     */
    @Override
    public TickRateModulation tickingRequest(IGridNode node, int ticksSinceLastCall) {
        if (isClientSide()) return TickRateModulation.SLEEP;
        if (RepAE2BridgeBlockEntity.isWorldUnloading()) {
            if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
                LOGGER.info("CableBridge{}: Tick skipped — world unloading", getLocationInfo());
            }
            return TickRateModulation.SLEEP;
        }
        
        registerMatterElement();
        feedEnergyToMatterNetwork();

        // Retries crafts that no worker took when they were pushed.
        if (!ae2InternalPending.isEmpty()) {
            BridgeAe2WorkerFeed.feedAll(getMainNode().getGrid(), getBlockPos(), ae2InternalPending, ae2InternalPatterns, ae2FeedCursor);
        }

        Level lvl = getLevel();
        // Runs when a game tick divisible by 5 has passed since the last call (calls are spaced by
        // AE2's tick rate, so a call rarely lands on one). The same applies to the 20-tick refresh below.
        if (lvl != null && lvl.getGameTime() % 5 < ticksSinceLastCall) {
            BridgeReplicationTaskAssign.assign(getMatterNetwork(), getMainNode().getGrid(), lvl, getBlockPos());
        }

        // Example: at game time 1025 after a 10-tick gap, 1025 % 20 is 5 and 5 < 10, so the views
        // refresh; at 1015 the remainder is 15, not below 10, and they do not.
        if (lvl != null && lvl.getGameTime() % 20 < ticksSinceLastCall && getMainNode().isReady()) {
            IStorageProvider.requestUpdate(getMainNode());
            ICraftingProvider.requestUpdate(getMainNode());
        }
        
        return ae2InternalPending.isEmpty() ? TickRateModulation.SAME : TickRateModulation.FASTER;
    }

    /**
     * Moves AE2 stored power into the matter network's energy buffer while leaving the grid's idle
     * usage in place. It simulates the AE extraction, converts the result to whole FE, lets the
     * buffer simulate accepting it, then extracts for real only the AE that matches the accepted
     * FE and delivers the FE that amount converts to. Example: 100 AE stored with an idle usage of
     * 4 allows at most 96 AE, further capped by the buffer's free space converted to AE.
     */
    private void feedEnergyToMatterNetwork() {
        if (!feedReplicationEnergy || !isPartActive()) return;
        MatterNetwork matterNetwork = getMatterNetwork();
        var node = getMainNode();
        if (matterNetwork == null || node.getGrid() == null) return;
        ReplicationEnergyStorage energyStorage = matterNetwork.getEnergyStorage();
        int maxEnergyNeeded = energyStorage.getMaxEnergyStored() - energyStorage.getEnergyStored();
        if (maxEnergyNeeded <= 0) return;
        var grid = node.getGrid();
        var energyService = grid.getEnergyService();
        double availablePower = energyService.getStoredPower();
        double idleUsage = energyService.getIdlePowerUsage();
        // Stored power at or below the idle usage leaves nothing to spare, so no transfer happens.
        if (availablePower <= idleUsage) return;
        double maxTransfer = appeng.api.config.PowerUnit.FE.convertTo(appeng.api.config.PowerUnit.AE, maxEnergyNeeded);
        if (maxTransfer <= 0.0) return;
        double availableForTransfer = availablePower - idleUsage;
        double toExtract = Math.min(maxTransfer, availableForTransfer);
        if (toExtract <= 0.0) return;
        double extracted = energyService.extractAEPower(toExtract, Actionable.SIMULATE, appeng.api.config.PowerMultiplier.CONFIG);
        if (extracted <= 0.0) return;
        // Rounding down to whole FE means the buffer is never offered more than was extracted.
        int feAmountSim = (int) Math.floor(appeng.api.config.PowerUnit.AE.convertTo(appeng.api.config.PowerUnit.FE, extracted));
        int acceptedSim = energyStorage.receiveEnergy(feAmountSim, true);
        if (acceptedSim <= 0) return;
        // The real extraction is sized from the FE the buffer accepted, so AE2 is not drained for
        // energy the buffer would refuse.
        double aeToConsume = appeng.api.config.PowerUnit.FE.convertTo(appeng.api.config.PowerUnit.AE, acceptedSim);
        double consumed = energyService.extractAEPower(aeToConsume, Actionable.MODULATE, appeng.api.config.PowerMultiplier.CONFIG);
        int feAmount = (int) Math.floor(appeng.api.config.PowerUnit.AE.convertTo(appeng.api.config.PowerUnit.FE, consumed));
        if (feAmount > 0) {
            energyStorage.receiveEnergy(feAmount, false);
        }
    }

    /**
     * Entry point for other bridge code; it does the same registration the tick does.
     */
    public void ensureMatterNetworkRegistered() {
        registerMatterElement();
    }

    /**
     * Registers a fresh element when none exists at the host position; otherwise it only runs the
     * one-shot classification check on the existing one. The tick calls it every time, and it does
     * nothing during unload, on the client or without a host.
     */
    private void registerMatterElement() {
        if (RepAE2BridgeBlockEntity.isWorldUnloading()) {
            if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
                LOGGER.info("CableBridge{}: Skipping matter register — world unloading", getLocationInfo());
            }
            return;
        }
        Level level = getLevel();
        BlockPos pos = getBlockPos();
        if (level == null || level.isClientSide() || pos.equals(BlockPos.ZERO)) {
            return;
        }
        NetworkManager manager = NetworkManager.get(level);
        if (manager == null) {
            if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
                LOGGER.info("CableBridge{}: NetworkManager unavailable — defer register", getLocationInfo());
            }
            return;
        }
        NetworkElement existing = manager.getElement(pos);
        if (existing != null) {
            ensureCableElementClassified(manager, existing, level, pos);
            return;
        }
        addFreshCableElement(manager, level, pos);
    }

    /**
     * Uses mixin accessors to check whether the element is in the matter network's holder list or
     * in its queue of elements still to be sorted. If it is in neither, the element is removed and
     * re-added once, the faced neighbor is notified and AE2's views are refreshed. The flag is set
     * before the attempt, so a failure is not retried for this instance.
     */
    private void ensureCableElementClassified(NetworkManager manager, NetworkElement element, Level level, BlockPos pos) {
        if (attemptedClassificationRemount) {
            return;
        }
        if (!(element.getNetwork() instanceof MatterNetwork matterNetwork)) {
            return;
        }
        var accessor = (net.galtatec.repae2bridge.mixin.MatterNetworkAccessor) matterNetwork;
        var holders = accessor.rep_ae2_bridge$getMatterStacksHoldersRaw();
        if (holders != null && holders.contains(element)) {
            return;
        }
        var queue = accessor.rep_ae2_bridge$getQueueNetworkElementsRaw();
        if (queue != null && queue.contains(element)) {
            return;
        }
        attemptedClassificationRemount = true;
        try {
            manager.removeElement(pos);
            addFreshCableElement(manager, level, pos);
            notifyAdjacentPipes();
            if (getMainNode().isReady()) {
                IStorageProvider.requestUpdate(getMainNode());
                ICraftingProvider.requestUpdate(getMainNode());
            }
            if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
                LOGGER.info("CableBridge{}: Remounted matter element for holder classification", getLocationInfo());
            }
        } catch (RuntimeException e) {
            if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
                LOGGER.info("CableBridge{}: Remount deferred ({}): {}", getLocationInfo(), e.getClass().getSimpleName(), e.getMessage());
            }
        }
    }

    private void addFreshCableElement(NetworkManager manager, Level level, BlockPos pos) {
        try {
            // The anonymous element refuses connections toward unloaded neighbors, toward a bridge
            // block entity and toward any part host with a bridge part on any face; every other
            // direction follows the default element rules.
            manager.addElement(new DefaultMatterNetworkElement(level, pos) {
                @Override
                public boolean canConnectFrom(Direction direction) {
                    // Checking isLoaded first keeps getBlockEntity from being asked about an
                    // unloaded neighbor.
                    if (level != null && !level.isLoaded(this.pos.relative(direction))) {
                        return false;
                    }
                    BlockEntity be = level != null ? level.getBlockEntity(this.pos.relative(direction)) : null;
                    if (be instanceof RepAE2BridgeBlockEntity) {
                        return false;
                    }
                    if (be instanceof IPartHost partHost) {
                        for (Direction face : Direction.values()) {
                            if (partHost.getPart(face) instanceof CableRepAe2BridgePart) {
                                return false;
                            }
                        }
                    }
                    return super.canConnectFrom(direction);
                }
            });
            if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
                LOGGER.info("CableBridge{}: Registered matter network element", getLocationInfo());
            }
        } catch (RuntimeException e) {
            if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
                LOGGER.info("CableBridge{}: Matter register deferred ({}): {}", getLocationInfo(), e.getClass().getSimpleName(), e.getMessage());
            }
        }
    }

    /**
     * Removes the element only when no other bridge part remains on the same host, because all
     * bridge parts on one host share the element at its position. During unload it removes the
     * element without that check, through disconnectFromMatterNetwork.
     */
    private void unregisterMatterElementIfOrphaned() {
        Level level = getLevel();
        BlockPos pos = getBlockPos();
        if (level == null || level.isClientSide() || pos.equals(BlockPos.ZERO)) {
            return;
        }
        if (RepAE2BridgeBlockEntity.isWorldUnloading()) {
            disconnectFromMatterNetwork();
            return;
        }
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof IPartHost partHost) {
            for (Direction face : Direction.values()) {
                if (partHost.getPart(face) instanceof CableRepAe2BridgePart sibling && sibling != this) {
                    if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
                        LOGGER.info("CableBridge{}: Orphan unregister skipped — sibling on {} remains",
                                getLocationInfo(), face.getSerializedName());
                    }
                    return;
                }
            }
        }
        NetworkManager manager = NetworkManager.get(level);
        // Nothing to remove when no manager or element exists, such as after an unload already
        // cleared it.
        if (manager == null || manager.getElement(pos) == null) {
            return;
        }
        try {
            manager.removeElement(pos);
            if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
                LOGGER.info("CableBridge{}: Unregistered orphaned matter network element", getLocationInfo());
            }
        } catch (RuntimeException e) {
            if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
                LOGGER.info("CableBridge{}: Orphan unregister failed ({}): {}",
                        getLocationInfo(), e.getClass().getSimpleName(), e.getMessage());
            }
        }
    }

    /**
     * Sends a neighbor update to the block this part faces, with the host's block as the source,
     * so that block can react to the element appearing or disappearing.
     */
    private void notifyAdjacentPipes() {
        if (RepAE2BridgeBlockEntity.isWorldUnloading()) {
            if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
                LOGGER.info("CableBridge{}: Skipping pipe neighbor notify — world unloading", getLocationInfo());
            }
            return;
        }
        Level level = getLevel();
        BlockPos bridgePos = getBlockPos();
        Direction bridgeSide = getSide();
        
        if (level == null || level.isClientSide() || bridgePos.equals(BlockPos.ZERO) || bridgeSide == null) {
            return;
        }
        
        BlockPos pipePos = bridgePos.relative(bridgeSide);
        
        if (net.galtatec.repae2bridge.Config.enableDebugLogging) {
            LOGGER.info("CableBridge{}: Notifying adjacent pipe at {}", getLocationInfo(), pipePos);
        }
        
        // The null third argument passes no orientation.
        level.neighborChanged(pipePos, level.getBlockState(bridgePos).getBlock(), null);
    }
}
