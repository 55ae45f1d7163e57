/*
 * Builds small AE2 setups in the level (a drive with a matter cell, cable buses with parts, a
 * pattern provider, a cell workbench and Replication tanks) and checks how matter keys are stored,
 * partitioned, moved and shown. drive points the shared net field at the drive's grid inventory,
 * and ins and stored work through that field, so drive, or cable, which calls it, must run before
 * them. Each test that places blocks uses its own x coordinate and removes them at the end.
 */
package net.galtatec.repae2bridge.ae2;

import static appeng.api.config.Actionable.MODULATE;
import static appeng.api.config.Actionable.SIMULATE;
import static appeng.core.definitions.AEBlocks.*;
import static appeng.core.definitions.AEParts.*;
import static com.buuz135.replication.ReplicationRegistry.Blocks.*;
import static net.galtatec.repae2bridge.item.ModItems.*;
import static org.junit.jupiter.api.Assertions.*;

import appeng.api.config.*;
import appeng.api.crafting.*;
import appeng.api.ids.AEComponents;
import appeng.api.stacks.*;
import appeng.api.storage.MEStorage;
import appeng.api.storage.StorageCells;
import appeng.api.storage.cells.CellState;
import appeng.api.util.KeyTypeSelection;
import appeng.blockentity.crafting.PatternProviderBlockEntity;
import appeng.blockentity.misc.CellWorkbenchBlockEntity;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.blockentity.storage.DriveBlockEntity;
import appeng.core.definitions.*;
import appeng.me.helpers.MachineSource;
import appeng.parts.automation.*;
import appeng.parts.reporting.AbstractMonitorPart;
import appeng.util.*;
import com.buuz135.replication.ReplicationAttachments;
import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.api.matter_fluid.*;
import com.buuz135.replication.api.network.IMatterTanksSupplier;
import com.buuz135.replication.util.BlockWithTile;
import java.nio.file.*;
import java.util.*;
import net.galtatec.repae2bridge.component.ModDataComponents;
import net.galtatec.repae2bridge.item.*;
import net.minecraft.core.*;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.*;
import net.minecraft.server.level.*;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.*;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.fluids.capability.IFluidHandler.FluidAction;
import org.junit.jupiter.api.Test;

/** J5 matter cells in a drive, J11 matter on AE2 buses and pattern providers, J14 matter items as matter keys. */
class MatterInAe2Test {
    /**
     * One AE2 key per Replication matter type; the assertions compare keys by equality, so a key
     * converted from a matter item must equal these.
     */
    static final ReplicationMatterKey EARTH = ReplicationMatterKey.of(MatterType.EARTH), NETHER = ReplicationMatterKey.of(MatterType.NETHER),
            ENDER = ReplicationMatterKey.of(MatterType.ENDER);
    /**
     * Prefix shared by the matter cell tooltip translation keys.
     */
    static final String CELL = "gui.rep_ae2_bridge.matter_cell.";
    /**
     * Source passed to grid insert and extract calls; its supplier returns null for the action
     * host.
     */
    static final MachineSource SRC = new MachineSource(() -> null);
    /**
     * JUnit makes a new instance for each test method by default, so each test starts the loader
     * and takes its level here.
     */
    final StandInLoader game = StandInLoader.start();
    final ServerLevel level = game.level();
    /**
     * Null until drive runs.
     */
    MEStorage net;

    @SuppressWarnings("unchecked")
    <T> T place(BlockPos pos, Block block) {
        level.setBlock(pos, block.defaultBlockState(), 3);
        return (T) level.getBlockEntity(pos);
    }

    DriveBlockEntity drive(BlockPos pos) {
        DriveBlockEntity drive = place(pos, DRIVE.block());
        // The level ticks once before the grid is fetched; then a million AE of power goes into
        // that grid before any storage call.
        level.tick();
        drive.getMainNode().getGrid().getEnergyService().injectPower(1e6, MODULATE);
        net = drive.getMainNode().getGrid().getStorageService().getInventory();
        return drive;
    }

    /** A cable bus at c and west of it a drive holding a 64k matter cell. */
    CableBusBlockEntity cable(BlockPos c) {
        CableBusBlockEntity cable = place(c, CABLE_BUS.block());
        // The drive sits west of the bus, so net points at the grid shared by the bus and the
        // drive.
        drive(c.west()).insertCell(0, new ItemStack(MATTER_CELL_64K));
        return cable;
    }

    /**
     * Returns how much the grid accepted.
     */
    long ins(AEKey key, long amount) {
        return net.insert(key, amount, MODULATE, SRC);
    }

    /**
     * 0 when the key is absent.
     */
    long stored(AEKey key) {
        return net.getAvailableStacks().get(key);
    }

    /**
     * The workbench writes the partition and the 99% fuzzy mode onto the cell stack itself, which
     * is why the same ItemStack carries them into a drive afterwards.
     */
    CellWorkbenchBlockEntity bench(BlockPos pos, ItemStack cell, GenericStack partition) {
        CellWorkbenchBlockEntity bench = place(pos, CELL_WORKBENCH.block());
        bench.setCell(cell);
        bench.getConfig().setStack(0, partition);
        bench.setFuzzyMode(FuzzyMode.PERCENT_99);
        return bench;
    }

    /**
     * Fills only the first tank of the placed block; callers pass MatterType.EMPTY and 0 when they
     * want it left empty.
     */
    List<? extends IMatterTank> tanks(BlockPos pos, BlockWithTile block, MatterType type, double amount) {
        List<? extends IMatterTank> tanks = this.<IMatterTanksSupplier>place(pos, block.getBlock()).getTanks();
        tanks.get(0).fill(new MatterStack(type, amount), FluidAction.EXECUTE);
        return tanks;
    }

    /**
     * A matter tank item whose TANK_STORAGE tag holds a MatterName id in the replication namespace
     * and an Amount.
     */
    static ItemStack tankItem(String matter, double amount) {
        ItemStack stack = new ItemStack(MATTER_TANK.getBlock());
        CompoundTag tag = new CompoundTag();
        tag.putString("MatterName", "replication:" + matter);
        tag.putDouble("Amount", amount);
        stack.set(ReplicationAttachments.TANK_STORAGE, tag);
        return stack;
    }

    /**
     * Flattens each tooltip line into its string followed by its format arguments, so the types
     * line yields its key, then the used count, then the limit; every line must be a
     * MutableComponent for the cast.
     */
    static List<Object> tooltip(ItemStack cell) {
        List<Object> out = new ArrayList<>();
        cell.getItem().appendHoverText(cell, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, line -> {
            out.add(line.getString());
            out.addAll(List.of(((MutableComponent) line).getArgs()));
        }, TooltipFlag.NORMAL);
        return out;
    }

    /**
     * A new server player uses the held stack on the monitor at Vec3.ZERO; the boolean says
     * whether the monitor took the click.
     */
    boolean click(AbstractMonitorPart monitor, ItemStack held) {
        return monitor.onUseItemOn(held, new ServerPlayer(level, UUID.randomUUID(), "p"), InteractionHand.MAIN_HAND, Vec3.ZERO);
    }

    void clear(BlockPos... positions) {
        for (BlockPos p : positions) {
            level.removeBlock(p, false);
        }
    }

    /**
     * Partitioned to EARTH, the cell takes 500 earth and refuses nether; its tooltip then shows 64
     * of 128 bytes and 1 of 6 types, plus the partitioned line. Shift-use first refuses to take it
     * apart with a chat message; once all 500 earth are out (600 asked), it yields a housing.
     */
    @Test
    void playerPartitionsACellUsesItInADriveAndTakesItApart() {
        BlockPos pos = new BlockPos(2000, 64, 0);
        DriveBlockEntity drive = drive(pos);
        ItemStack cell = new ItemStack(MATTER_CELL_1K);
        bench(pos.east(2), cell, new GenericStack(EARTH, 1));
        assertTrue(drive.insertCell(0, cell));
        assertEquals(500, ins(EARTH, 500));
        assertEquals(0, ins(NETHER, 5));
        assertEquals(CellState.NOT_EMPTY, drive.getCellStatus(0));
        // The same stack object comes back, now carrying the contents that the tooltip reports.
        assertSame(cell, drive.removeCell(0));
        assertEquals(List.of(CELL + "bytes_used", 64L, 128, CELL + "types_used", 1, 6, CELL + "partitioned"), tooltip(cell));

        ServerPlayer player = new ServerPlayer(level, UUID.randomUUID(), "cellsmith");
        player.setItemInHand(InteractionHand.MAIN_HAND, cell);
        player.setShiftKeyDown(true);
        cell.getItem().use(level, player, InteractionHand.MAIN_HAND);
        assertEquals("chat.ae2.OnlyEmptyCellsCanBeDisassembled", player.getReceivedMessages().get(0).getString());
        drive.insertCell(3, cell);
        assertEquals(500, net.extract(EARTH, 600, MODULATE, SRC));
        drive.removeCell(3);
        cell.getItem().use(level, player, InteractionHand.MAIN_HAND);
        assertTrue(player.getInventory().getSelectedItem().is(MATTER_CELL_HOUSING.get()));
        clear(pos, pos.east(2));
    }

    void withMaxTypes(String value, Runnable body) throws Exception {
        Path file = game.configDir().resolve("rep_ae2_bridge-common.toml");
        String original = Files.readString(file);
        try {
            Files.writeString(file, original.replace("000_matterCellMaxTypes = 6", "000_matterCellMaxTypes = " + value));
            game.reloadConfigs();
            body.run();
        } finally {
            Files.writeString(file, original);
            game.reloadConfigs();
        }
    }

    /**
     * The 1K cell is full after 1016 earth. Taking 1000 out leaves 16, and nether then gets 992,
     * 1008 in all, so holding a second type leaves room for 8 fewer units. With the type cap at 2,
     * earth and nether fill both type slots of the 4K cell and ender is refused; after the restore
     * the default cap of 6 lets ender in.
     */
    @Test
    void bytesAndTypesBoundTheCellAndTheConfigCapsTypes() throws Exception {
        BlockPos pos = new BlockPos(2010, 64, 0);
        DriveBlockEntity drive = drive(pos);
        drive.insertCell(0, new ItemStack(MATTER_CELL_1K));
        assertEquals(1016, ins(EARTH, 5000));
        assertEquals(CellState.FULL, drive.getCellStatus(0));
        net.extract(EARTH, 1000, MODULATE, SRC);
        assertEquals(992, ins(NETHER, 5000));
        drive.removeCell(0);
        withMaxTypes("2", () -> {
            drive.insertCell(1, new ItemStack(MATTER_CELL_4K));
            ins(EARTH, 10);
            ins(NETHER, 10);
            assertEquals(0, ins(ENDER, 10));
            assertEquals(CellState.TYPES_FULL, drive.getCellStatus(1));
        });
        assertEquals(10, ins(ENDER, 10));
        // Index 5 is the type-limit argument, after the bytes key, the used and total bytes, the
        // types key and the used types; with the config at 0 the tooltip reports 8.
        withMaxTypes("0", () -> assertEquals(8, tooltip(drive.removeCell(1)).get(5)));
        clear(pos);
    }

    @Test
    void partitionLimitsAndIsPreferredWhileFuzzyModeChangesNothing() {
        BlockPos pos = new BlockPos(2020, 64, 0);
        DriveBlockEntity drive = drive(pos);
        ItemStack nether = new ItemStack(MATTER_CELL_4K);
        CellWorkbenchBlockEntity bench = bench(pos.east(2), nether, new GenericStack(NETHER, 1));
        drive.insertCell(0, new ItemStack(MATTER_CELL_4K));
        drive.insertCell(1, nether);
        // All 40 nether go into the partitioned cell in slot 1 rather than the open cell in slot
        // 0, and the earth it refuses goes to the other cell, as the removed cell's list of only
        // nether 40 shows.
        ins(NETHER, 40);
        ins(EARTH, 40);
        drive.removeCell(1);
        assertEquals(List.of(new GenericStack(NETHER, 40)), nether.get(AEComponents.STORAGE_CELL_INV));
        assertEquals(FuzzyMode.PERCENT_99, ((MatterStorageCell) nether.getItem()).getFuzzyMode(nether));
        // The bench still holds this same stack, so clearing the partition slot clears the cell's
        // partition; alone in the drive, the cell then takes 7 earth.
        bench.getConfig().setStack(0, null);
        drive.removeCell(0);
        drive.insertCell(0, nether);
        assertEquals(7, ins(EARTH, 7));

        ItemStack creative = new ItemStack(MATTER_CELL_CREATIVE);
        bench(pos.east(2), creative, new GenericStack(EARTH, 1));
        // The bench writes nothing onto a creative cell: it has no data components at all.
        assertTrue(creative.getComponents().isEmpty());
        clear(pos, pos.east(2));
    }

    /**
     * The drive writes the cell's contents onto the stack's STORAGE_CELL_INV when the level saves
     * its block entities, one entry per key with its amount.
     */
    @Test
    void contentsAreWrittenToTheStackWhenTheDriveSavesAndAnEmptyCellCarriesNone() {
        BlockPos pos = new BlockPos(2030, 64, 0);
        DriveBlockEntity drive = drive(pos);
        ItemStack cell = new ItemStack(MATTER_CELL_16K);
        drive.insertCell(0, cell);
        ins(EARTH, 100);
        ins(NETHER, 20);
        level.saveBlockEntities();
        assertEquals(List.of(new GenericStack(EARTH, 100), new GenericStack(NETHER, 20)), cell.get(AEComponents.STORAGE_CELL_INV));

        ItemStack copy = cell.copy();
        // An inventory opened on a loose copy, with null as the second argument, writes each
        // change back: asking for 50 nether takes all 20 and drops that entry, and taking the last
        // earth removes the component altogether.
        var loose = StorageCells.getCellInventory(copy, null);
        loose.extract(NETHER, 50, MODULATE, SRC);
        assertEquals(List.of(new GenericStack(EARTH, 100)), copy.get(AEComponents.STORAGE_CELL_INV));
        loose.extract(EARTH, 100, MODULATE, SRC);
        assertFalse(copy.has(AEComponents.STORAGE_CELL_INV));
        clear(pos);
    }

    /**
     * The creative cell shows TYPES_FULL and, in both SIMULATE and MODULATE, accepts 2^40 earth
     * and supplies 777 ender, but refuses an item key. It lists eight stacks, reports nether at
     * Integer.MAX_VALUE, gets no components from the drive, and has one tooltip line.
     */
    @Test
    void creativeCellAnswersEveryMatterKeyInBothModesAndListsEveryType() {
        BlockPos pos = new BlockPos(2040, 64, 0);
        DriveBlockEntity drive = drive(pos);
        ItemStack creative = new ItemStack(MATTER_CELL_CREATIVE);
        drive.insertCell(0, creative);
        assertEquals(CellState.TYPES_FULL, drive.getCellStatus(0));
        for (Actionable mode : Actionable.values()) {
            assertEquals(1L << 40, net.insert(EARTH, 1L << 40, mode, SRC));
            assertEquals(777, net.extract(ENDER, 777, mode, SRC));
        }
        assertEquals(0, ins(AEItemKey.of(MATTER_CELL_HOUSING), 1));
        assertEquals(8, net.getAvailableStacks().size());
        assertEquals(Integer.MAX_VALUE, stored(NETHER));
        drive.removeCell(0);
        assertTrue(creative.getComponents().isEmpty());
        assertEquals(List.of("item.rep_ae2_bridge.matter_storage_cell_creative.tooltip"), tooltip(creative));
        clear(pos);
    }

    @Test
    void busesAndAPatternProviderMoveMatterBetweenAe2AndReplicationTanks() {
        BlockPos c = new BlockPos(2101, 64, 0);
        // Around the cable bus at c: an earth tank east for the import bus, a disintegrator above
        // for the export bus, a nether tank south for the storage bus, a pattern provider north
        // with an empty tank beyond it, and the drive with a 64K matter cell west.
        tanks(c.east(), MATTER_TANK, MatterType.EARTH, 250);
        var disintegrator = tanks(c.above(), DISINTEGRATOR, MatterType.EMPTY, 0);
        var stored = tanks(c.south(), MATTER_TANK, MatterType.NETHER, 300);
        var delivered = tanks(c.north(2), MATTER_TANK, MatterType.EMPTY, 0);
        PatternProviderBlockEntity provider = place(c.north(), PATTERN_PROVIDER.block());
        CableBusBlockEntity cable = cable(c);
        cable.addPart(IMPORT_BUS.get(), Direction.EAST);
        ExportBusPart exportBus = cable.addPart(EXPORT_BUS.get(), Direction.UP);
        cable.addPart(STORAGE_BUS.get(), Direction.SOUTH);
        level.tick(5);
        // Five ticks import all 250 earth, and the storage bus shows the tank's 300 nether.
        assertEquals(250, stored(EARTH));
        assertEquals(300, stored(NETHER));
        // A tank item holding earth set into the export config becomes an earth filter; two ticks
        // at 100 each put 200 earth into the disintegrator.
        new ConfigMenuInventory(exportBus.getConfig()).setItemDirect(0, tankItem("earth", 10));
        level.tick(2);
        assertEquals(200, disintegrator.get(0).getMatterAmount());
        // Extracting through the storage bus drains the tank itself: 300 minus 120 leaves 180.
        assertEquals(120, net.extract(NETHER, 120, MODULATE, SRC));
        assertEquals(180, stored.get(0).getMatterAmount());

        AEItemKey housing = AEItemKey.of(MATTER_CELL_HOUSING);
        // A processing pattern turns 30 earth into one housing; the provider pushes the 30 earth
        // into the tank north of it. Once that tank has been given a million more earth, the same
        // push is refused and returns false.
        provider.addPattern(PatternDetailsHelper.encodeProcessingPattern(List.of(new GenericStack(EARTH, 30)), List.of(new GenericStack(housing, 1))));
        var details = cable.getGridNode(Direction.DOWN).getGrid().getCraftingService().getCraftingFor(housing).iterator().next();
        KeyCounter inputs = new KeyCounter();
        inputs.add(EARTH, net.extract(EARTH, 30, MODULATE, SRC));
        assertTrue(provider.pushPattern(details, new KeyCounter[] {inputs}));
        assertEquals(30, delivered.get(0).getMatterAmount());
        delivered.get(0).fill(new MatterStack(MatterType.EARTH, 1e6), FluidAction.EXECUTE);
        assertFalse(provider.pushPattern(details, new KeyCounter[] {inputs}));
        clear(c.east(), c.above(), c.south(), c.north(2), c.north(), c, c.west());
    }

    /**
     * The import bus, filtered to nether, moves only from the second tank, 100 per tick, and only
     * in whole units. With earth and nether both in the export filter, each tick performs a single
     * export operation, and a tick that moves earth moves no nether.
     */
    @Test
    void busesMoveOneOperationATickOfFilteredKeysAndWholeUnitsOnly() {
        BlockPos c = new BlockPos(2111, 64, 0);
        var from = tanks(c.east(), DISINTEGRATOR, MatterType.EARTH, 250);
        from.get(1).fill(new MatterStack(MatterType.NETHER, 250.5), FluidAction.EXECUTE);
        var to = tanks(c.above(), DISINTEGRATOR, MatterType.EMPTY, 0);
        CableBusBlockEntity cable = cable(c);
        cable.addPart(IMPORT_BUS.get(), Direction.EAST).getConfig().setStack(0, new GenericStack(NETHER, 1));
        level.tick();
        // However much the first tick moved, each later tick adds up to 100.
        long first = stored(NETHER);
        level.tick();
        assertEquals(first + 100, stored(NETHER));
        level.tick(3);
        // Five ticks move the whole 250, and the half unit of the 250.5 stays behind.
        assertEquals(250, stored(NETHER));
        assertEquals(0.5, from.get(1).getMatterAmount(), 1e-9);

        ins(EARTH, 100);
        ExportBusPart exportBus = cable.addPart(EXPORT_BUS.get(), Direction.UP);
        exportBus.getConfig().setStack(0, new GenericStack(EARTH, 1));
        exportBus.getConfig().setStack(1, new GenericStack(NETHER, 1));
        // The first tick puts the 100 earth into the first tank and no nether into the second.
        level.tick();
        assertEquals(100, to.get(0).getMatterAmount());
        assertEquals(0, to.get(1).getMatterAmount());
        // The next two ticks bring 200 nether into the second tank.
        level.tick(2);
        assertEquals(200, to.get(1).getMatterAmount());
        clear(c.east(), c.above(), c, c.west());
    }

    /**
     * A stack of 5 earth matter converts to 5 of EARTH, and a nether matter item placed in the
     * cell's config slot 2 is stored there as NETHER.
     */
    @Test
    void matterItemsAndTanksBecomeMatterKeysInStacksFiltersMonitorsAndTerminals() {
        assertEquals(new GenericStack(EARTH, 5), GenericStack.fromItemStack(new ItemStack(EARTH_MATTER, 5)));
        ItemStack cell = new ItemStack(MATTER_CELL_1K);
        new ConfigMenuInventory(((MatterStorageCell) cell.getItem()).getConfigInventory(cell)).setItemDirect(2, new ItemStack(NETHER_MATTER));
        assertEquals(NETHER, cell.get(AEComponents.STORAGE_CELL_CONFIG_INV).get(2).what());

        BlockPos c = new BlockPos(2121, 64, 0);
        CableBusBlockEntity cable = cable(c);
        AbstractMonitorPart monitor = cable.addPart(STORAGE_MONITOR.get(), Direction.UP);
        // Monitors read matter items and tank items as matter keys: earth matter shows EARTH and a
        // tank item holding 3 nether shows NETHER.
        assertTrue(click(monitor, new ItemStack(EARTH_MATTER)));
        assertEquals(EARTH, monitor.getDisplayed());
        click(monitor, tankItem("nether", 3));
        assertEquals(NETHER, monitor.getDisplayed());
        // A tank item with amount 0 does not give nether; the storage monitor shows the organic
        // key here.
        click(monitor, tankItem("nether", 0));
        assertEquals(ReplicationMatterKey.of(MatterType.ORGANIC), monitor.getDisplayed());
        AbstractMonitorPart conversion = cable.addPart(CONVERSION_MONITOR.get(), Direction.NORTH);
        click(conversion, new ItemStack(QUANTUM_MATTER));
        assertEquals(ReplicationMatterKey.of(MatterType.QUANTUM), conversion.getDisplayed());
        clear(c, c.west());

        ItemStack terminal = AEItems.WIRELESS_TERMINAL.stack();
        // With only item keys enabled, one read with every type allowed adds MatterKeyType and
        // sets KEY_TYPES_MIGRATED; matter disabled after that stays disabled on the next read.
        terminal.set(AEComponents.ENABLED_KEY_TYPES, List.of(AEKeyType.items()));
        KeyTypeSelection selection = KeyTypeSelection.forStack(terminal, type -> true);
        assertTrue(terminal.get(AEComponents.ENABLED_KEY_TYPES).contains(MatterKeyType.INSTANCE));
        assertEquals(true, terminal.get(ModDataComponents.KEY_TYPES_MIGRATED.get()));
        selection.setEnabled(MatterKeyType.INSTANCE, false);
        assertFalse(KeyTypeSelection.forStack(terminal, type -> true).enabled().get(MatterKeyType.INSTANCE));
    }

    /**
     * Non-matter items keep their own item keys in generic stacks, config filters and monitors,
     * and a terminal read that rejects MatterKeyType neither adds it nor marks the terminal
     * migrated.
     */
    @Test
    void conversionLeavesNonMatterItemsAlone() {
        ItemStack housing = new ItemStack(MATTER_CELL_HOUSING, 3);
        AEItemKey housingKey = AEItemKey.of(housing);
        assertEquals(new GenericStack(housingKey, 3), GenericStack.fromItemStack(housing));
        ConfigInventory filter = new ConfigInventory(1, null, null);
        new ConfigMenuInventory(filter).setItemDirect(0, housing);
        assertEquals(Set.of(housingKey), filter.keySet());

        BlockPos c = new BlockPos(2131, 64, 0);
        AbstractMonitorPart monitor = cable(c).addPart(STORAGE_MONITOR.get(), Direction.UP);
        click(monitor, housing);
        assertEquals(housingKey, monitor.getDisplayed());
        // After the housing, a tank item holding 0 nether makes the monitor show EARTH.
        click(monitor, tankItem("nether", 0));
        assertEquals(EARTH, monitor.getDisplayed());
        clear(c, c.west());

        ItemStack terminal = AEItems.WIRELESS_TERMINAL.stack();
        // The first read comes before any ENABLED_KEY_TYPES list is set, and the second uses a
        // filter that rejects MatterKeyType; after both, the list is still items only and the
        // migrated flag is absent.
        KeyTypeSelection.forStack(terminal, type -> true);
        terminal.set(AEComponents.ENABLED_KEY_TYPES, List.of(AEKeyType.items()));
        KeyTypeSelection.forStack(terminal, type -> type != MatterKeyType.INSTANCE);
        assertEquals(List.of(AEKeyType.items()), terminal.get(AEComponents.ENABLED_KEY_TYPES));
        assertFalse(terminal.has(ModDataComponents.KEY_TYPES_MIGRATED.get()));
    }
}
