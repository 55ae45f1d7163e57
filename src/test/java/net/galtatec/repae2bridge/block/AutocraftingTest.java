/*
 * Tests that AE2 crafting jobs and Replication tasks are carried out by matter assemblers and
 * replication chambers reached through the bridge part on a cable bus. rig() builds the shared
 * setup: iron ingots valued at 2 metallic matter, the bridge part, chip storage with patterns, a
 * matter tank and a powered AE2 grid whose Store holds metal matter. Each test then adds workers,
 * starts work through a CPU, a pending task or tryStartJob, and ticks the shared level. Checks are
 * made against iron stored in AE2, total metal across Store and tank, grid power and worker state,
 * and each test clears its blocks at the end.
 */
package net.galtatec.repae2bridge.block;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.networking.*;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.*;
import appeng.api.storage.*;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.core.definitions.*;
import appeng.me.cluster.implementations.CraftingCPUCluster;
import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.api.matter_fluid.MatterStack;
import com.buuz135.replication.api.pattern.MatterPattern;
import com.buuz135.replication.api.task.*;
import com.buuz135.replication.block.tile.*;
import com.buuz135.replication.calculation.*;
import com.buuz135.replication.network.MatterNetwork;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.galtatec.repae2bridge.ae2.ReplicationMatterKey;
import net.galtatec.repae2bridge.block.entity.*;
import net.galtatec.repae2bridge.item.ModItems;
import net.galtatec.repae2bridge.menu.MatterAssemblerMenu;
import net.galtatec.repae2bridge.parts.CableRepAe2BridgePart;
import net.minecraft.core.*;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.*;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.*;
import net.minecraft.world.phys.*;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.*;

/** J7, J8, J9: AE2 crafts and Replication tasks done by assemblers and chambers through the bridge part. */
class AutocraftingTest {
    static final ServerLevel level = StandInLoader.start().level();
    /**
     * METAL is the AE2 key for metallic Replication matter and IRON the key for iron ingots; both
     * are used to read Store contents and to request crafts.
     */
    static final AEKey METAL = ReplicationMatterKey.of(MatterType.METALLIC), IRON = AEItemKey.of(Items.IRON_INGOT);
    static final ItemStack INGOT = new ItemStack(Items.IRON_INGOT);

    /** A plain AE2 item storage on the grid (stands for a drive with a cell). */
    static final class Store implements MEStorage, IStorageProvider {
        final KeyCounter items = new KeyCounter();
        /**
         * Registering this Store as an IStorageProvider service makes the grid mount it once the
         * node is connected.
         */
        final IManagedGridNode node = GridHelper.createManagedNode(this, (IGridNodeListener<Store>) (o, n) -> {})
                .addService(IStorageProvider.class, this);
        /**
         * While full is true, item inserts are refused, but matter keys are still taken.
         */
        boolean full;

        public long insert(AEKey what, long amount, Actionable mode, IActionSource src) {
            // Returning 0 means nothing was inserted, so the caller keeps the items.
            if (full && what instanceof AEItemKey) return 0;
            // A simulated insert reports the full amount as accepted without storing anything.
            if (mode == Actionable.MODULATE) items.add(what, amount);
            return amount;
        }

        public long extract(AEKey what, long amount, Actionable mode, IActionSource src) {
            // Extraction is capped at what is stored, so asking for more than is held returns only
            // the stored count.
            long n = Math.min(amount, items.get(what));
            if (mode == Actionable.MODULATE) items.remove(what, n);
            return n;
        }

        public void getAvailableStacks(KeyCounter out) { out.addAll(items); }

        public Component getDescription() { return Component.literal("store"); }

        public void mountInventories(IStorageMounts mounts) { mounts.mount(this, 0); }
    }

    /** Bridge part on a cable bus, AE2 store (metal, power), chip storage (iron complete, gold not), matter tank. */
    record Rig(BlockPos bus, Store store, BaseMatterTankBlockEntity<?> tank, MatterNetwork net) {
        IGrid grid() { return store.node.getGrid(); }
        long iron() { return store.items.get(IRON); }
        /**
         * Metal is counted in both places because work moves matter between the AE2 store and the
         * tank; the sum only falls when matter is used up.
         */
        double metal() { return store.items.get(METAL) + tank.getTanks().get(0).getMatterAmount(); }
        /**
         * Each call builds a new cluster, so a test keeps one reference to follow a job through to
         * cancellation.
         */
        CraftingCPUCluster cpu() { return new CraftingCPUCluster(store.node.getNode()); }
        /**
         * Extra worker positions are removed first, then the bus and its north and south
         * neighbours; the two ticks let the removals take effect.
         */
        void clear(BlockPos... more) {
            for (BlockPos p : more) level.removeBlock(p, false);
            for (BlockPos p : new BlockPos[] {bus, bus.north(), bus.south()}) level.removeBlock(p, false);
            level.tick(2);
        }
    }

    /**
     * aeMetal is the metallic matter put into the AE2 store and tankMetal what goes into the tank;
     * the bus position keeps each test apart from the others.
     */
    static Rig rig(BlockPos bus, long aeMetal, int tankMetal) {
        MatterCompound iron = new MatterCompound();
        iron.getValues().put(MatterType.METALLIC, new MatterValue(MatterType.METALLIC, 2));
        // Iron is set to 2 metallic per ingot, so each crafted ingot uses 2 metal in every test
        // below.
        ReplicationCalculation.DEFAULT_MATTER_COMPOUND.put(Items.IRON_INGOT, iron);
        ChamberTest.set(bus, AEBlocks.CABLE_BUS.block());
        var part = ((CableBusBlockEntity) level.getBlockEntity(bus)).addPart(ModItems.CABLE_REP_AE2_BRIDGE.get(), Direction.DOWN);
        // Replication energy feeding is turned off, so only the AE2 power injected below is
        // available.
        part.setFeedReplicationEnergy(false);
        ChamberTest.set(bus.north(), ReplicationRegistry.Blocks.CHIP_STORAGE.getBlock());
        ChamberTest.set(bus.south(), ReplicationRegistry.Blocks.MATTER_TANK.getBlock());
        level.tick(2);
        Store store = new Store();
        store.node.create(level, null);
        GridHelper.createConnection(store.node.getNode(), part.getGridNode());
        store.items.add(METAL, aeMetal);
        // The store's contents were changed directly, so the grid is asked to read them again.
        IStorageProvider.requestUpdate(store.node);
        store.node.getGrid().getEnergyService().injectPower(1e6, Actionable.MODULATE);
        var chips = (ChipStorageBlockEntity) level.getBlockEntity(bus.north());
        // The iron pattern is at 1f and the gold one at 0.5f; the CPU test checks that iron can be
        // crafted and gold cannot.
        chips.getPatterns(level, chips).add(new MatterPattern(INGOT.copy(), 1f));
        chips.getPatterns(level, chips).add(new MatterPattern(new ItemStack(Items.GOLD_INGOT), 0.5f));
        var tank = (BaseMatterTankBlockEntity<?>) level.getBlockEntity(bus.south());
        tank.getTanks().get(0).fill(new MatterStack(MatterType.METALLIC, tankMetal), IFluidHandler.FluidAction.EXECUTE);
        // Twenty ticks give the matter network time to find the chip storage and the tank before
        // work starts.
        level.tick(20);
        return new Rig(bus, store, tank, part.getMatterNetwork());
    }

    static MatterAssemblerBlockEntity assembler(BlockPos at) {
        ChamberTest.set(at, ModBlocks.MATTER_ASSEMBLER.get());
        level.tick(2);
        return (MatterAssemblerBlockEntity) level.getBlockEntity(at);
    }

    static void tickUntil(BooleanSupplier done) {
        // At most 100 ticks are run; the assert after the loop fails if the condition is still
        // false by then.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) level.tick();
        assertTrue(done.getAsBoolean());
    }

    static ReplicationTask task(Rig rig, int count) {
        // The task's source position is the bus, and it is put straight into the pending tasks
        // under its UUID string.
        ReplicationTask task = new ReplicationTask(INGOT.copy(), count, IReplicationTask.Mode.MULTIPLE, rig.bus(), false);
        rig.net().getTaskManager().getPendingTasks().put(task.getUuid().toString(), task);
        return task;
    }

    @Test
    void assemblerTakesMatterAndPowerAndDeliversTheItemFasterWithSpeedCards() {
        Rig rig = rig(new BlockPos(4100, 64, 0), 10, 0);
        BlockPos at = rig.bus().east();
        var assembler = assembler(at);
        ServerPlayer player = new ServerPlayer(level, UUID.randomUUID(), "p");
        level.addFreshEntity(player);
        level.getBlockState(at).useWithoutItem(level, player, new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false));
        var menu = assertInstanceOf(MatterAssemblerMenu.class, player.containerMenu);
        // For 0, 2 and 5 speed cards an ingot takes 5, 3 and 1 ticks, and power per tick is 80
        // times 1.0, 1.7 and 5.0.
        int[] cards = {0, 2, 5}, ticks = {5, 3, 1};
        double[] mult = {1.0, 1.7, 5.0};
        for (int c = 0; c < cards.length; c++) {
            // Cards go into slots from the installed count up to the target, one carried card per
            // click, so earlier rounds' cards stay.
            for (int i = assembler.getUpgrades().getInstalledUpgrades(AEItems.SPEED_CARD); i < cards[c]; i++) {
                menu.setCarried(AEItems.SPEED_CARD.stack());
                menu.clicked(i, 0, ClickType.PICKUP, player);
            }
            double power = rig.grid().getEnergyService().getStoredPower();
            assertTrue(assembler.tryStartJob(INGOT.copy(), 1, rig.bus(), null));
            int n = 0;
            // Ticks are counted until the iron count rises past the round index c, which is the
            // number of ingots made so far.
            for (; rig.iron() == c && n < 20; n++) level.tick();
            assertEquals(ticks[c], n, cards[c] + " cards");
            // Power used is ticks × 80 × multiplier: 5×80×1.0 = 400, 3×80×1.7 = 408, 1×80×5.0 =
            // 400.
            assertEquals(ticks[c] * 80 * mult[c], power - rig.grid().getEnergyService().getStoredPower(), 1e-6);
            // Each ingot uses 2 metal, so 10 falls to 8, 6 and 4.
            assertEquals(8 - 2 * c, rig.metal());
        }
        assertEquals(3, rig.iron());
        rig.clear(at);
    }

    @Test
    void cpuCraftBecomesATaskOrAChamberJobAndEndsWhenTheItemArrives() {
        Rig rig = rig(new BlockPos(4200, 64, 0), 10, 0);
        BlockPos at = rig.bus().west(), min = rig.bus().east();
        assembler(at);
        assertTrue(rig.grid().getCraftingService().isCraftable(IRON));
        assertFalse(rig.grid().getCraftingService().isCraftable(AEItemKey.of(Items.GOLD_INGOT)));
        var cpu = rig.cpu();
        assertTrue(cpu.submitJob(IRON, 1));
        // Submitting a job for one ingot takes its 2 metal out of the AE2 store at once.
        assertEquals(8, rig.store().items.get(METAL));
        level.tick();
        assertEquals(1, rig.net().getTaskManager().getPendingTasks().size());
        // After one tick the craft is a pending Replication task, and its 2 metal is in the tank.
        assertEquals(2, rig.tank().getTanks().get(0).getMatterAmount());
        tickUntil(() -> rig.iron() == 1);
        assertTrue(rig.net().getTaskManager().getPendingTasks().isEmpty());
        assertEquals(8, rig.metal());
        assertFalse(cpu.craftingLogic.hasJob());

        // With a chamber present the 3-ingot job is taken as a chamber job, so no pending task
        // appears; 6 metal is used, leaving 8 − 6 = 2.
        ChamberTest.chamber(min);
        assertTrue(cpu.submitJob(IRON, 3));
        level.tick();
        assertTrue(rig.net().getTaskManager().getPendingTasks().isEmpty());
        tickUntil(() -> !cpu.craftingLogic.hasJob());
        assertEquals(4, rig.iron());
        assertEquals(2, rig.metal());
        ChamberTest.clear(min, 3, 3, 3);
        rig.clear(at);
    }

    @Test
    void pendingTaskIsDoneByAChamberAndAnAssemblerIntoItsSource() {
        // Here all 10 metal starts in the tank and none in AE2.
        Rig rig = rig(new BlockPos(4300, 64, 0), 0, 10);
        BlockPos at = rig.bus().west(), min = rig.bus().east();
        var assembler = assembler(at);
        var leader = ChamberTest.chamber(min);
        var task = task(rig, 4);
        tickUntil(() -> !assembler.isIdle());
        // The chamber leader and the assembler both work on the same task, and the 4 ingots use 8
        // of the 10 metal.
        assertEquals(task.getUuid(), leader.getReplicationTaskId());
        assertEquals(task.getUuid(), assembler.getReplicationTaskId());
        tickUntil(() -> rig.net().getTaskManager().getPendingTasks().isEmpty());
        assertEquals(4, rig.iron());
        assertEquals(2, rig.metal());
        ChamberTest.clear(min, 3, 3, 3);
        rig.clear(at);
    }

    @Test
    void craftWithoutEnoughMatterDoesNotStart() {
        Rig rig = rig(new BlockPos(4500, 64, 0), 2, 1);
        BlockPos at = rig.bus().west();
        var assembler = assembler(at);
        // Two ingots need 4 metal but only 2 + 1 = 3 exists, so the job is refused and no metal
        // moves.
        assertFalse(rig.cpu().submitJob(IRON, 2));
        assertEquals(3, rig.metal());

        rig.store().items.set(METAL, 0);
        // The job starts even though only 1 metal is left; after 10 ticks no ingot is made, the
        // metal is still there and one ingot remains to be made.
        assertTrue(assembler.tryStartJob(INGOT.copy(), 1, rig.bus(), null));
        level.tick(10);
        assertEquals(0, rig.iron());
        assertEquals(1, rig.metal());
        assertEquals(1, assembler.getRemainingCount());
        assembler.abortJob();

        // With too little metal the assembler stays idle and does not join the pending task.
        var task = task(rig, 1);
        level.tick(25);
        assertTrue(assembler.isIdle());
        assertTrue(task.getReplicatorsOnTask().isEmpty());
        assertEquals(1, rig.metal());
        rig.net().getTaskManager().getPendingTasks().clear();
        rig.clear(at);
    }

    @Test
    void itemsAe2RefusesGiveTheirMatterBack() {
        Rig rig = rig(new BlockPos(4700, 64, 0), 0, 10);
        BlockPos at = rig.bus().west(), min = rig.bus().east();
        var assembler = assembler(at);
        var leader = ChamberTest.chamber(min);
        // The Store refuses items here; the 3 ingots made meanwhile are not kept, and all 10 metal
        // comes back.
        rig.store().full = true;
        assertTrue(assembler.tryStartJob(INGOT.copy(), 1, rig.bus(), null));
        assertTrue(leader.tryStartJob(INGOT.copy(), 2, rig.bus(), null));
        level.tick(20);
        assertEquals(10, rig.metal());
        rig.store().full = false;
        // Once items are accepted again the 3 ingots arrive and use 6 metal, leaving 4.
        tickUntil(() -> rig.iron() == 3);
        assertEquals(4, rig.metal());
        ChamberTest.clear(min, 3, 3, 3);
        rig.clear(at);
    }

    @Test
    void workersShortOfPowerDrawNone() {
        Rig rig = rig(new BlockPos(4800, 64, 0), 10, 0);
        BlockPos at = rig.bus().west(), min = rig.bus().east();
        var assembler = assembler(at);
        var leader = ChamberTest.chamber(min);
        var energy = rig.grid().getEnergyService();
        // Power is cut to 70, under the 80 an assembler tick with no cards costs in the first
        // test.
        energy.extractAEPower(energy.getStoredPower() - 70, Actionable.MODULATE, PowerMultiplier.ONE);
        assertTrue(assembler.tryStartJob(INGOT.copy(), 1, rig.bus(), null));
        assertTrue(leader.tryStartJob(INGOT.copy(), 1, rig.bus(), null));
        level.tick(5);
        // Neither worker draws the 70 that is left, and the assembler makes no progress.
        assertEquals(70, energy.getStoredPower(), 1e-6);
        assertEquals(0, assembler.getProgress());
        ChamberTest.clear(min, 3, 3, 3);
        rig.clear(at);
    }

    @Test
    void cancellingTheCpuDropsPendingWork() {
        Rig rig = rig(new BlockPos(4600, 64, 0), 20, 0);
        BlockPos at = rig.bus().west(), min = rig.bus().east();
        var assembler = assembler(at);
        var cpu = rig.cpu();
        assertTrue(cpu.submitJob(IRON, 2));
        tickUntil(() -> !assembler.isIdle());
        // The 2-ingot job shows as 2 pending tasks, and the assembler has already taken 2 metal
        // for one of them.
        assertEquals(2, rig.net().getTaskManager().getPendingTasks().size());
        assertEquals(18, rig.metal());
        cpu.cancelJob();
        assertTrue(rig.net().getTaskManager().getPendingTasks().isEmpty());
        // Cancelling clears the tasks, frees the assembler and returns the 2 metal, back to 20.
        assertEquals(20, rig.metal());
        assertTrue(assembler.isIdle());
        assertFalse(cpu.craftingLogic.hasJob());

        var leader = ChamberTest.chamber(min);
        assertTrue(cpu.submitJob(IRON, 5));
        level.tick();
        assertFalse(leader.isIdle());
        // Cancelling a job a chamber has taken leaves the leader idle, and no iron arrives in the
        // ticks after.
        cpu.cancelJob();
        assertTrue(leader.isIdle());
        level.tick(10);
        assertEquals(0, rig.iron());
        ChamberTest.clear(min, 3, 3, 3);
        rig.clear(at);
    }
}
