package net.galtatec.repae2bridge.block.entity;

import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;
import appeng.api.util.AECableType;
import appeng.menu.ISubMenu;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;

import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.network.IMatterTanksConsumer;
import com.buuz135.replication.api.network.IMatterTanksSupplier;
import com.buuz135.replication.network.MatterNetwork;
import com.mojang.logging.LogUtils;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.galtatec.repae2bridge.Config;
import net.galtatec.repae2bridge.ae2.IAe2BridgeCraftHost;
import net.galtatec.repae2bridge.ae2.IRepAe2BridgeHost;
import net.galtatec.repae2bridge.block.ModBlocks;
import net.galtatec.repae2bridge.item.ModItems;
import net.galtatec.repae2bridge.menu.BridgeMenu;
import net.galtatec.repae2bridge.parts.CableRepAe2BridgePart;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Block form of the bridge. It owns its AE2 node, so AE2 lists it as a machine of this class, and
 * hands everything else to a bridge part that is never placed on a cable: the part's storage
 * mount, patterns, ticking, energy feed and craft handling run on this block's node and position.
 * The block is also a matter holder of its Replication network, through the part's AE2 tanks.
 */
public class RepAE2BridgeBlockEntity extends BlockEntity implements IInWorldGridNodeHost, IRepAe2BridgeHost,
        IAe2BridgeCraftHost, IMatterTanksSupplier, IMatterTanksConsumer {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Shutdown flags shared by every bridge, block or cable. worldUnloading stops bridges from
     * joining or notifying matter networks; serverStopping marks the stop itself; softTeardown
     * records that worldUnloading was raised by the Sable save hook rather than by the stop hook.
     * The server start hook clears all three.
     */
    private static volatile boolean worldUnloading;
    private static volatile boolean softTeardown;
    private static volatile boolean serverStopping;

    /**
     * Declared before {@link #logic}: the part's constructor already adds its services to this node.
     */
    private final IManagedGridNode mainNode = GridHelper.createManagedNode(this, new IGridNodeListener<RepAE2BridgeBlockEntity>() {
        @Override
        public void onSaveChanges(RepAE2BridgeBlockEntity nodeOwner, IGridNode node) {
            nodeOwner.setChanged();
        }

        @Override
        public void onStateChanged(RepAE2BridgeBlockEntity nodeOwner, IGridNode node, IGridNodeListener.State state) {
            // The part refreshes its storage mount and patterns when the node becomes ready.
            nodeOwner.logic.nodeStateChanged(state);
        }
    });
    private final BlockBridgeLogic logic = new BlockBridgeLogic();

    public RepAE2BridgeBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.REPAE2BRIDGE_BE.get(), pos, state);
        // The part set a channel requirement and its 1 AE/t; the block draws the configured
        // idle power instead.
        mainNode.setVisualRepresentation(ModBlocks.REPAE2BRIDGE.get())
                .setIdlePowerUsage(Config.bridgeEnergyConsumption)
                .setInWorldNode(true)
                .setExposedOnSides(EnumSet.allOf(Direction.class))
                .setTagName("rep_ae2_bridge");
        logic.setPartHostInfo(null, new BlockPartHost(), this);
    }

    public static boolean isWorldUnloading() {
        return worldUnloading;
    }

    public static void setWorldUnloading(boolean unloading) {
        worldUnloading = unloading;
    }

    public static boolean isSoftTeardown() {
        return softTeardown;
    }

    public static void setSoftTeardown(boolean teardown) {
        softTeardown = teardown;
    }

    public static boolean isServerStopping() {
        return serverStopping;
    }

    public static void setServerStopping(boolean stopping) {
        serverStopping = stopping;
    }

    /** Items put in from the top are handed straight to AE2, as the cable part's sink does. */
    public ResourceHandler<ItemResource> getOutput() {
        return logic.getReplicationItemSink();
    }

    /** The Replication network of the matter element at this position, or null. */
    @Nullable
    public MatterNetwork getNetwork() {
        return logic.getMatterNetwork();
    }

    public void setOwningPlayer(Player player) {
        if (player != null) {
            mainNode.setOwningPlayer(player);
        }
    }

    public void openGui(Player player) {
        if (player instanceof ServerPlayer serverPlayer) {
            MenuOpener.open(BridgeMenu.TYPE, serverPlayer, MenuLocators.forBlockEntity(this));
        }
    }

    public IManagedGridNode getMainNode() {
        return mainNode;
    }

    @Override
    @Nullable
    public IGridNode getActionableNode() {
        return mainNode.getNode();
    }

    @Override
    @Nullable
    public IGridNode getGridNode(Direction dir) {
        return mainNode.getNode();
    }

    @Override
    public AECableType getCableConnectionType(Direction dir) {
        return AECableType.SMART;
    }

    @Override
    public void clearRemoved() {
        super.clearRemoved();
        // Node creation waits for the first tick, and then happens on the server only.
        GridHelper.onFirstTick(this, RepAE2BridgeBlockEntity::onReady);
    }

    /**
     * The node comes first, so the matter element joins with the node already in its grid.
     */
    private void onReady() {
        if (level == null || level.isClientSide()) {
            return;
        }
        mainNode.create(level, worldPosition);
        logic.ensureMatterNetworkRegistered();
        if (Config.enableDebugLogging) {
            LOGGER.info("Bridge block at {}: AE2 node created, matter network {}", worldPosition,
                    getNetwork() != null ? "joined" : "not joined yet");
        }
    }

    /**
     * Runs on removal and on chunk unload. The part leaves the matter network as a cable part
     * does (forced while the world unloads), then the node is destroyed.
     */
    @Override
    public void setRemoved() {
        super.setRemoved();
        if (level != null && !level.isClientSide()) {
            logic.removeFromWorld();
        }
        mainNode.destroy();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        mainNode.serialize(output);
        logic.writeToNBT(output);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        mainNode.deserialize(input);
        logic.readFromNBT(input);
    }

    // --- Bridge host (menu), delegated to the part ---

    @Override
    public boolean isFeedReplicationEnergy() {
        return logic.isFeedReplicationEnergy();
    }

    @Override
    public void setFeedReplicationEnergy(boolean feed) {
        logic.setFeedReplicationEnergy(feed);
    }

    @Override
    public int getPriority() {
        return logic.getPriority();
    }

    @Override
    public void setPriority(int newValue) {
        logic.setPriority(newValue);
    }

    @Override
    public ItemStack getMainMenuIcon() {
        return ModBlocks.REPAE2BRIDGE.get().asItem().getDefaultInstance();
    }

    @Override
    public void returnToMainMenu(Player player, ISubMenu subMenu) {
        openGui(player);
    }

    // --- Matter holder for the Replication network ---

    @Override
    public List<? extends IMatterTank> getTanks() {
        return logic.getAe2MatterTanks();
    }

    // --- AE2 crafting through replication, delegated to the part ---

    @Override
    public boolean drainMatterForAe2Internal(ItemStack patternStack, int amount) {
        return logic.drainMatterForAe2Internal(patternStack, amount);
    }

    @Override
    public void returnMatterForAe2Internal(ItemStack patternStack, int amount) {
        logic.returnMatterForAe2Internal(patternStack, amount);
    }

    @Override
    public int insertCraftedToAe2(ItemStack stack, int amount) {
        return logic.insertCraftedToAe2(stack, amount);
    }

    @Override
    public boolean receiveItemFromReplicator(ItemStack stack) {
        return logic.receiveItemFromReplicator(stack);
    }

    @Override
    public boolean deliverMatterAssemblerReplicationUnit(ItemStack unit, UUID taskId, BlockPos assembler) {
        return logic.deliverMatterAssemblerReplicationUnit(unit, taskId, assembler);
    }

    @Override
    public boolean hasPendingReplicationTask(UUID taskId) {
        return logic.hasPendingReplicationTask(taskId);
    }

    @Override
    public boolean ensureMatterReservedForWorker(UUID taskId, BlockPos chamberLeaderPos) {
        return logic.ensureMatterReservedForWorker(taskId, chamberLeaderPos);
    }

    @Override
    public void cancelAe2LinkedReplicationWork() {
        logic.cancelAe2LinkedReplicationWork();
    }

    /**
     * The bridge part working for this block: its node is the block's node, and its host is this
     * block entity with no side, so it never notifies a pipe in front of it.
     */
    private final class BlockBridgeLogic extends CableRepAe2BridgePart {

        private BlockBridgeLogic() {
            super(ModItems.CABLE_REP_AE2_BRIDGE.get());
        }

        @Override
        public IManagedGridNode getMainNode() {
            return mainNode;
        }

        @Override
        @Nullable
        public IGridNode getGridNode() {
            return mainNode.getNode();
        }

        private void nodeStateChanged(IGridNodeListener.State state) {
            onMainNodeStateChanged(state);
        }
    }

    /**
     * Stands in for a cable bus around the part: no parts on any side, saves go to this block
     * entity.
     */
    private final class BlockPartHost implements IPartHost {

        @Override
        @Nullable
        public IPart getPart(@Nullable Direction side) {
            return null;
        }

        @Override
        public void markForSave() {
            setChanged();
        }

        @Override
        public BlockEntity getBlockEntity() {
            return RepAE2BridgeBlockEntity.this;
        }
    }
}
