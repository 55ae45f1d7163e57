/*
 * Builds two Replication matter networks at a given z, each a tank, pipe and bridge in a row,
 * joined by one AE2 cable bus between the two bridges, then checks what crosses it. Site finds
 * each block by its x coordinate and casts block entities to the view a check needs. build places
 * the Replication blocks and ticks before laying the cable and bridges, then fills the tanks with
 * 100 and 40 earth. playBridgeJob runs the shared matter, energy, menu and priority checks for
 * either bridge form and returns the saved tag that the two form tests reload. The other tests
 * cover an unpowered grid and device federation, each at its own z and clearing its site in a
 * finally block.
 */
package net.galtatec.repae2bridge.parts;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.UUID;

import appeng.api.config.Actionable;
import appeng.api.networking.IGrid;
import appeng.api.storage.MEStorage;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.me.helpers.MachineSource;
import appeng.menu.MenuOpener;
import appeng.menu.locator.MenuLocators;
import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.IMatterType;
import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.api.network.IMatterTanksConsumer;
import com.buuz135.replication.api.network.IMatterTanksSupplier;
import com.buuz135.replication.api.task.IReplicationTask;
import com.buuz135.replication.api.task.ReplicationTask;
import com.buuz135.replication.calculation.MatterCompound;
import com.buuz135.replication.calculation.MatterValue;
import com.buuz135.replication.calculation.ReplicationCalculation;
import com.buuz135.replication.network.MatterNetwork;
import com.hrznstudio.titanium.block_network.NetworkManager;
import net.galtatec.repae2bridge.Config;
import net.galtatec.repae2bridge.ae2.Ae2MatterTank;
import net.galtatec.repae2bridge.ae2.IRepAe2BridgeHost;
import net.galtatec.repae2bridge.ae2.ReplicationMatterKey;
import net.galtatec.repae2bridge.block.ModBlocks;
import net.galtatec.repae2bridge.block.entity.BridgeDeviceFederation;
import net.galtatec.repae2bridge.block.entity.RepAE2BridgeBlockEntity;
import net.galtatec.repae2bridge.item.ModItems;
import net.galtatec.repae2bridge.menu.BridgeMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import org.junit.jupiter.api.Test;

/** J6 and J13: two Replication networks (tank, pipe, bridge) joined by one AE2 cable; matter, energy, menu, save, federation. */
class MatterBridgeTest {
    private static final IMatterType EARTH = MatterType.EARTH;

    /** Network A: tank 3000 (replicator above), pipe 3001, bridge 3002; AE2 cable 3003; network B mirrored to 3006 (chip storage above). */
    private record Site(ServerLevel level, int z, boolean block) {
        BlockPos at(int x) { return new BlockPos(x, 64, z); }
        BlockEntity be(int x) { return level.getBlockEntity(at(x)); }
        /**
         * Reads the network that Titanium's NetworkManager holds for the element at x; an x with
         * no element throws.
         */
        MatterNetwork net(int pipeX) { return (MatterNetwork) NetworkManager.get(level).getElement(at(pipeX)).getNetwork(); }
        /**
         * The grid is taken from the UP-side node of the cable bus at 3003, which sits between the
         * two bridges.
         */
        IGrid grid() { return ((CableBusBlockEntity) be(3003)).getGridNode(Direction.UP).getGrid(); }
        MEStorage ae2() { return grid().getStorageService().getInventory(); }
        IMatterTank tank(int x) { return ((IMatterTanksSupplier) be(x)).getTanks().get(0); }
        /**
         * In part form the bridge faces WEST at 3002 and EAST at 3004, matching the sides build
         * attaches it on, so each part faces its own pipe at 3001 or 3005.
         */
        IRepAe2BridgeHost bridge(int x) { return block ? (IRepAe2BridgeHost) be(x) : (IRepAe2BridgeHost) ((CableBusBlockEntity) be(x)).getPart(x == 3002 ? Direction.WEST : Direction.EAST); }
        /**
         * Casts every tank of the bridge to Ae2MatterTank and takes the one for EARTH; get()
         * throws if no tank holds that type.
         */
        Ae2MatterTank ae2Tank(int x) { return ((IMatterTanksSupplier) be(x)).getTanks().stream().map(t -> (Ae2MatterTank) t).filter(t -> t.getMatterType() == EARTH).findFirst().get(); }
        void tick(int n) { for (int i = 0; i < n; i++) level.tick(); }
        /**
         * Clears x 3000 through 3006 and the block above each, which also removes the replicator
         * and chip storage.
         */
        void remove() { for (int x = 3000; x <= 3006; x++) { level.removeBlock(at(x), false); level.removeBlock(at(x).above(), false); } }
    }

    private static Site build(int z, boolean block, boolean power) {
        Site s = new Site(StandInLoader.start().level(), z, block);
        for (int x : new int[] {3000, 3006}) s.level.setBlock(s.at(x), ReplicationRegistry.Blocks.MATTER_TANK.getBlock().defaultBlockState(), 3);
        for (int x : new int[] {3001, 3005}) s.level.setBlock(s.at(x), ReplicationRegistry.Blocks.MATTER_PIPE.getBlock().defaultBlockState(), 3);
        s.level.setBlock(s.at(3000).above(), ReplicationRegistry.Blocks.REPLICATOR.getBlock().defaultBlockState(), 3);
        s.level.setBlock(s.at(3006).above(), ReplicationRegistry.Blocks.CHIP_STORAGE.getBlock().defaultBlockState(), 3);
        // One tick runs after the Replication blocks are placed and before the cable and bridges
        // are added.
        s.tick(1);
        s.level.setBlock(s.at(3003), AEBlocks.CABLE_BUS.block().defaultBlockState(), 3);
        for (int x : new int[] {3002, 3004}) {
            s.level.setBlock(s.at(x), (block ? ModBlocks.REPAE2BRIDGE.get() : AEBlocks.CABLE_BUS.block()).defaultBlockState(), 3);
            // The part form is a plain cable bus with the bridge part attached on the side facing
            // its pipe.
            if (!block) ((CableBusBlockEntity) s.be(x)).addPart(ModItems.CABLE_REP_AE2_BRIDGE.get(), x == 3002 ? Direction.WEST : Direction.EAST);
        }
        s.tick(2);
        // The offline test passes false, so its grid starts with no stored power.
        if (power) s.grid().getEnergyService().injectPower(1_000_000, Actionable.MODULATE);
        s.tank(3000).fill(new MatterStack(EARTH, 100), FluidAction.EXECUTE);
        // The tanks then hold 100 and 40 earth, 140 in all, which is the total AE2 is expected to
        // report.
        s.tank(3006).fill(new MatterStack(EARTH, 40), FluidAction.EXECUTE);
        s.tick(1);
        return s;
    }

    /** J6 on one site; returns the saved bridge host. */
    private static CompoundTag playBridgeJob(Site s) {
        MatterNetwork netA = s.net(3001);
        assertSame(netA, s.net(3000));
        // The bridge at 3002 must be a matter holder of network A, and the bridge at 3004 must see
        // network B.
        assertTrue(netA.getMatterStacksHolders().contains(NetworkManager.get(s.level).getElement(s.at(3002))));
        assertSame(s.net(3005), s.block ? ((RepAE2BridgeBlockEntity) s.be(3004)).getNetwork() : ((CableRepAe2BridgePart) s.bridge(3004)).getMatterNetwork());
        var earth = ReplicationMatterKey.of(EARTH);
        assertEquals(140, s.ae2().getAvailableStacks().get(earth));
        // The bridge at 3002 reports 40 earth, the amount held in network B, and the bridge at
        // 3004 later reports A's 100, so each bridge's earth tank shows the far network.
        assertEquals(8, ((IMatterTanksSupplier) s.be(3002)).getTanks().size());
        assertEquals(40, s.ae2Tank(3002).getMatterAmount());
        assertEquals(30, s.ae2().extract(earth, 30, Actionable.MODULATE, new MachineSource(null)));
        // Extracting 30 through AE2 leaves 140 - 30 = 110 across the two tanks.
        assertEquals(110, s.tank(3000).getMatterAmount() + s.tank(3006).getMatterAmount(), 1e-9);

        MatterCompound cost = new MatterCompound();
        cost.getValues().put(EARTH, new MatterValue(EARTH, 105));
        // A 105-earth cost for diamonds goes into the shared default table and is removed in
        // finally so no other test sees it.
        ReplicationCalculation.DEFAULT_MATTER_COMPOUND.put(Items.DIAMOND, cost);
        try {
            s.tick(1);
            ReplicationTask task = new ReplicationTask(new ItemStack(Items.DIAMOND), 1, IReplicationTask.Mode.MULTIPLE, s.at(3000), false);
            // Tank A can hold at most 100, so storing 105 for this task must draw across the
            // bridge, leaving 110 - 105 = 5.
            task.storeMatterStacksFor(s.level, s.at(3000).above(), netA);
            assertEquals(105, task.getStoredMatterStack().get(s.at(3000).above().asLong()).get(0).getAmount(), 1e-9);
            assertEquals(5, s.tank(3000).getMatterAmount() + s.tank(3006).getMatterAmount(), 1e-9);
        } finally {
            ReplicationCalculation.DEFAULT_MATTER_COMPOUND.remove(Items.DIAMOND);
        }

        s.tick(20);
        assertEquals(MatterNetwork.ENERGY_CAPACITY, netA.getEnergyStorage().getEnergyStored());
        // The grid is expected to end with 1,000,000 - 2 * 50,000 = 900,000 after topping network
        // A's energy up to capacity.
        assertEquals(1_000_000 - 2 * 50_000, s.grid().getEnergyService().getStoredPower(), 1e-6);

        ServerPlayer player = new ServerPlayer(s.level, UUID.randomUUID(), "bridger");
        IRepAe2BridgeHost host = s.bridge(3002);
        // Opening happens through the block's use handler in block form, and through the part's
        // use handler in part form.
        if (s.block) s.level.getBlockState(s.at(3002)).useWithoutItem(s.level, player, new BlockHitResult(Vec3.ZERO, Direction.UP, s.at(3002), false));
        else assertTrue(((CableRepAe2BridgePart) host).onUseWithoutItem(player, Vec3.ZERO));
        BridgeMenu server = assertInstanceOf(BridgeMenu.class, player.containerMenu);
        assertSame(host, server.getHost());
        Player client = new Player(new Level(true, Level.OVERWORLD), player.getUUID(), "bridger");
        // A client-side player opens the same menu by locator; its feed toggle must reach the
        // host, and broadcastChanges must then carry the new value into the server menu.
        MenuOpener.open(BridgeMenu.TYPE, client, s.block ? MenuLocators.forBlockEntity((BlockEntity) host) : MenuLocators.forPart((CableRepAe2BridgePart) host));
        ((BridgeMenu) client.containerMenu).setFeedReplicationEnergy(false);
        assertFalse(host.isFeedReplicationEnergy());
        server.broadcastChanges();
        assertFalse(server.isFeedReplicationEnergy());
        host.setPriority(7);
        // The priority set on the host must show up as the bridge's consumer priority in network
        // A.
        assertEquals(7, ((IMatterTanksConsumer) s.be(3002)).getPriority());
        return s.be(3002).saveWithFullMetadata(s.level.registryAccess());
    }

    @Test
    void cablePartBridgesMatterEnergyAndMenu() {
        Site s = build(0, false, true);
        try {
            CompoundTag saved = playBridgeJob(s);
            // Reloading into a new cable bus entity must bring back priority 7 and feed off; after
            // it is set into the level and ticked, it must rejoin network A.
            CableBusBlockEntity loaded = new CableBusBlockEntity(s.at(3002), s.level.getBlockState(s.at(3002)));
            loaded.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, s.level.registryAccess(), saved));
            CableRepAe2BridgePart part = assertInstanceOf(CableRepAe2BridgePart.class, loaded.getPart(Direction.WEST));
            assertEquals(7, part.getPriority());
            assertFalse(part.isFeedReplicationEnergy());
            s.level.setBlockEntity(loaded);
            s.tick(2);
            assertSame(s.net(3001), part.getMatterNetwork());
        } finally {
            s.remove();
        }
    }

    @Test
    void blockFormBridgesMatterEnergyAndMenu() {
        Site s = build(4, true, true);
        try {
            CompoundTag saved = playBridgeJob(s);
            // The block form's reload must likewise keep priority 7 and feed off and reconnect to
            // network A after two ticks.
            RepAE2BridgeBlockEntity loaded = new RepAE2BridgeBlockEntity(s.at(3002), s.level.getBlockState(s.at(3002)));
            loaded.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, s.level.registryAccess(), saved));
            assertEquals(7, loaded.getPriority());
            assertFalse(loaded.isFeedReplicationEnergy());
            s.level.setBlockEntity(loaded);
            s.tick(2);
            assertSame(s.net(3001), loaded.getNetwork());
        } finally {
            s.remove();
        }
    }

    @Test
    void offlineFeedOffCountedOnceFlooredAndUnload() {
        // The grid is built without power, and tank A gets an extra 0.5, making 100.5 and 40.
        Site s = build(12, false, false);
        var earth = ReplicationMatterKey.of(EARTH);
        MachineSource src = new MachineSource(null);
        MatterNetwork netA = s.net(3001);
        try {
            s.tank(3000).fill(new MatterStack(EARTH, 0.5), FluidAction.EXECUTE);
            s.tick(20);
            // With no AE2 power, nothing is listed or extractable, the bridge tank reads 0, and
            // network A gets no energy.
            assertEquals(0, s.ae2().getAvailableStacks().get(earth));
            assertEquals(0, s.ae2().extract(earth, 5, Actionable.MODULATE, src));
            assertEquals(0, s.ae2Tank(3002).getMatterAmount());
            assertEquals(0, netA.getEnergyStorage().getEnergyStored());

            // With feed off on both bridges, the 1000 injected units must stay in the grid, and
            // network A must stay at 0 energy.
            s.bridge(3002).setFeedReplicationEnergy(false);
            s.bridge(3004).setFeedReplicationEnergy(false);
            s.grid().getEnergyService().injectPower(1000, Actionable.MODULATE);
            s.tick(20);
            assertEquals(0, netA.getEnergyStorage().getEnergyStored());
            assertEquals(1000, s.grid().getEnergyService().getStoredPower(), 1e-9);

            // The total is 140, not 140.5 and not counted once per bridge. Tank 3004 shows A's
            // 100.5 floored to 100.
            assertEquals(140, s.ae2().getAvailableStacks().get(earth));
            assertEquals(40, s.ae2Tank(3002).getMatterAmount());
            assertEquals(100, s.ae2Tank(3004).getMatterAmount());
            // Draining 2.7 yields only the whole 2.
            assertEquals(2, s.ae2Tank(3002).drain(2.7, FluidAction.EXECUTE).getAmount());
            s.tick(1);
            // What remains in whole units is 140 - 2 = 138, leaving only the 0.5 fraction in the
            // tanks.
            assertEquals(138, s.ae2().extract(earth, 1000, Actionable.MODULATE, src));
            assertEquals(0.5, s.tank(3000).getMatterAmount() + s.tank(3006).getMatterAmount(), 1e-9);

            s.bridge(3002).setFeedReplicationEnergy(true);
            // While the static unloading flag is set, a bridge part placed next to pipe 3001 must
            // not join the network manager or change A's member count. Network A must also stay at
            // 0 energy, even with feed back on.
            RepAE2BridgeBlockEntity.setWorldUnloading(true);
            BlockPos late = s.at(3001).north();
            s.level.setBlock(late, AEBlocks.CABLE_BUS.block().defaultBlockState(), 3);
            ((CableBusBlockEntity) s.level.getBlockEntity(late)).addPart(ModItems.CABLE_REP_AE2_BRIDGE.get(), Direction.SOUTH);
            int members = netA.getGraph().getElements().size();
            s.tick(20);
            assertNull(NetworkManager.get(s.level).getElement(late));
            assertEquals(members, netA.getGraph().getElements().size());
            assertEquals(0, netA.getEnergyStorage().getEnergyStored());
        } finally {
            // Clears the static flag so later tests see a loaded world.
            RepAE2BridgeBlockEntity.setWorldUnloading(false);
            s.level.removeBlock(s.at(3001).north(), false);
            s.remove();
        }
    }

    @Test
    void federatedNetworksShareChipsReplicatorsAndTasks() {
        Site s = build(8, false, true);
        try {
            MatterNetwork netA = s.net(3001), netB = s.net(3005);
            var chip = NetworkManager.get(s.level).getElement(s.at(3006).above());
            var replicator = NetworkManager.get(s.level).getElement(s.at(3000).above());
            // Federation lets network A list B's chip storage and network B list A's replicator.
            assertTrue(netA.getChipSuppliers().contains(chip));
            assertTrue(netB.getReplicators().contains(replicator));
            ReplicationTask task = new ReplicationTask(new ItemStack(Items.DIAMOND), 2, IReplicationTask.Mode.MULTIPLE, s.at(3006), false);
            netB.getTaskManager().getPendingTasks().put(task.getUuid().toString(), task);
            // A task pending only in network B is found for A's replicator, and findPendingTask
            // names B as the network that holds it.
            assertSame(task, netA.getTaskManager().findTaskForReplicator(s.at(3000).above(), netA));
            assertSame(netB, BridgeDeviceFederation.findPendingTask(netA, task.getUuid()).network());

            // Turning federation off in the static config must empty those lists and hide the
            // task; finally turns it back on.
            Config.federateDevicesAcrossAe2 = false;
            assertEquals(List.of(), netA.getChipSuppliers());
            assertEquals(List.of(), netB.getReplicators());
            assertNull(netA.getTaskManager().findTaskForReplicator(s.at(3000).above(), netA));
            assertNull(BridgeDeviceFederation.findPendingTask(netA, task.getUuid()));
        } finally {
            Config.federateDevicesAcrossAe2 = true;
            s.remove();
        }
    }
}
