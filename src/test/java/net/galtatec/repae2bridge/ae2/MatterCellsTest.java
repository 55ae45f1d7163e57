package net.galtatec.repae2bridge.ae2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import appeng.api.config.Actionable;
import appeng.api.config.FuzzyMode;
import appeng.api.ids.AEComponents;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;
import appeng.api.storage.MEStorage;
import appeng.api.storage.cells.CellState;
import appeng.blockentity.misc.CellWorkbenchBlockEntity;
import appeng.blockentity.storage.DriveBlockEntity;
import appeng.core.definitions.AEBlocks;
import appeng.me.helpers.MachineSource;
import com.buuz135.replication.api.MatterType;
import net.galtatec.repae2bridge.item.ModItems;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.neoforged.fml.loading.StandInLoader;
import org.junit.jupiter.api.Test;

/** J5: matter storage cells in an AE2 drive, configured in the cell workbench, kept on the stack, taken apart. */
class MatterCellsTest {
    static final ReplicationMatterKey EARTH = ReplicationMatterKey.of(MatterType.EARTH);
    static final ReplicationMatterKey NETHER = ReplicationMatterKey.of(MatterType.NETHER);
    static final ReplicationMatterKey ENDER = ReplicationMatterKey.of(MatterType.ENDER);
    static final MachineSource SRC = new MachineSource(() -> null);

    final StandInLoader game = StandInLoader.start();
    final ServerLevel level = game.level();

    DriveBlockEntity drive(BlockPos pos) {
        level.setBlock(pos, AEBlocks.DRIVE.block().defaultBlockState(), 3);
        level.tick();
        DriveBlockEntity drive = (DriveBlockEntity) level.getBlockEntity(pos);
        drive.getMainNode().getGrid().getEnergyService().injectPower(1000, Actionable.MODULATE);
        return drive;
    }

    static MEStorage net(DriveBlockEntity drive) {
        return drive.getMainNode().getGrid().getStorageService().getInventory();
    }

    static List<Object> tooltip(ItemStack cell) {
        List<Component> lines = new ArrayList<>();
        cell.getItem().appendHoverText(cell, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, lines::add, TooltipFlag.NORMAL);
        List<Object> out = new ArrayList<>();
        for (Component line : lines) {
            out.add(line.getString());
            out.addAll(List.of(((MutableComponent) line).getArgs()));
        }
        return out;
    }

    @Test
    void playerPartitionsACellUsesItInADriveAndTakesItApart() {
        BlockPos pos = new BlockPos(2000, 64, 0);
        DriveBlockEntity drive = drive(pos);
        level.setBlock(pos.east(2), AEBlocks.CELL_WORKBENCH.block().defaultBlockState(), 3);
        CellWorkbenchBlockEntity bench = (CellWorkbenchBlockEntity) level.getBlockEntity(pos.east(2));
        ItemStack cell = new ItemStack(ModItems.MATTER_CELL_1K.get());
        bench.setCell(cell);
        bench.getConfig().setStack(0, new GenericStack(EARTH, 1));
        bench.setFuzzyMode(FuzzyMode.PERCENT_99);
        bench.setCell(ItemStack.EMPTY);

        assertTrue(drive.insertCell(0, cell));
        assertEquals(CellState.EMPTY, drive.getCellStatus(0));
        assertEquals(500, net(drive).insert(EARTH, 500, Actionable.MODULATE, SRC));
        assertEquals(0, net(drive).insert(NETHER, 5, Actionable.MODULATE, SRC));
        assertEquals(CellState.NOT_EMPTY, drive.getCellStatus(0));
        assertSame(cell, drive.removeCell(0));
        assertEquals(List.of("gui.rep_ae2_bridge.matter_cell.bytes_used", 64L, 128, "gui.rep_ae2_bridge.matter_cell.types_used", 1, 6,
                "gui.rep_ae2_bridge.matter_cell.partitioned"), tooltip(cell));
        assertEquals(0, net(drive).getAvailableStacks().get(EARTH));
        assertTrue(drive.insertCell(3, cell));
        assertEquals(500, net(drive).getAvailableStacks().get(EARTH));
        assertSame(cell, drive.removeCell(3));

        ServerPlayer player = new ServerPlayer(level, UUID.randomUUID(), "cellsmith");
        player.setItemInHand(InteractionHand.MAIN_HAND, cell);
        player.setShiftKeyDown(true);
        cell.getItem().use(level, player, InteractionHand.MAIN_HAND);
        assertEquals("chat.ae2.OnlyEmptyCellsCanBeDisassembled", player.getReceivedMessages().get(0).getString());
        assertSame(cell, player.getInventory().getSelectedItem());

        assertTrue(drive.insertCell(0, cell));
        assertEquals(500, net(drive).extract(EARTH, 600, Actionable.MODULATE, SRC));
        drive.removeCell(0);
        cell.getItem().use(level, player, InteractionHand.MAIN_HAND);
        assertTrue(player.getInventory().getSelectedItem().is(ModItems.MATTER_CELL_HOUSING.get()));
        assertTrue(IntStream.range(0, 36).noneMatch(i -> player.getInventory().getItem(i).is(ModItems.MATTER_CELL_1K.get())));
        level.removeBlock(pos, false);
        level.removeBlock(pos.east(2), false);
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

    @Test
    void bytesAndTypesBoundTheCellAndTheConfigCapsTypes() throws Exception {
        BlockPos pos = new BlockPos(2010, 64, 0);
        DriveBlockEntity drive = drive(pos);
        ItemStack cell = new ItemStack(ModItems.MATTER_CELL_1K.get());
        drive.insertCell(0, cell);
        assertEquals(1016, net(drive).insert(EARTH, 5000, Actionable.MODULATE, SRC));
        assertEquals(CellState.FULL, drive.getCellStatus(0));
        assertEquals(0, net(drive).insert(NETHER, 1, Actionable.SIMULATE, SRC));
        net(drive).extract(EARTH, 1000, Actionable.MODULATE, SRC);
        assertEquals(CellState.NOT_EMPTY, drive.getCellStatus(0));
        assertEquals(992, net(drive).insert(NETHER, 5000, Actionable.MODULATE, SRC));
        assertEquals(CellState.FULL, drive.getCellStatus(0));
        drive.removeCell(0);

        withMaxTypes("2", () -> {
            drive.insertCell(1, new ItemStack(ModItems.MATTER_CELL_4K.get()));
            net(drive).insert(EARTH, 10, Actionable.MODULATE, SRC);
            net(drive).insert(NETHER, 10, Actionable.MODULATE, SRC);
            assertEquals(0, net(drive).insert(ENDER, 10, Actionable.MODULATE, SRC));
            assertEquals(CellState.TYPES_FULL, drive.getCellStatus(1));
            assertEquals(10, net(drive).insert(EARTH, 10, Actionable.MODULATE, SRC));
        });
        assertEquals(10, net(drive).insert(ENDER, 10, Actionable.MODULATE, SRC));
        withMaxTypes("0", () -> assertEquals(8, tooltip(drive.removeCell(1)).get(5)));
        level.removeBlock(pos, false);
    }

    @Test
    void partitionLimitsAndIsPreferredWhileFuzzyModeChangesNothing() {
        BlockPos pos = new BlockPos(2020, 64, 0);
        DriveBlockEntity drive = drive(pos);
        level.setBlock(pos.east(2), AEBlocks.CELL_WORKBENCH.block().defaultBlockState(), 3);
        CellWorkbenchBlockEntity bench = (CellWorkbenchBlockEntity) level.getBlockEntity(pos.east(2));
        ItemStack plain = new ItemStack(ModItems.MATTER_CELL_4K.get());
        ItemStack nether = new ItemStack(ModItems.MATTER_CELL_4K.get());
        bench.setCell(nether);
        bench.getConfig().setStack(5, new GenericStack(NETHER, 1));
        bench.setFuzzyMode(FuzzyMode.PERCENT_99);
        drive.insertCell(0, plain);
        drive.insertCell(1, nether);

        assertEquals(40, net(drive).insert(NETHER, 40, Actionable.MODULATE, SRC));
        assertEquals(40, net(drive).insert(EARTH, 40, Actionable.MODULATE, SRC));
        drive.removeCell(1);
        assertEquals(List.of(new GenericStack(NETHER, 40)), nether.get(AEComponents.STORAGE_CELL_INV));
        assertEquals(FuzzyMode.PERCENT_99, ((appeng.api.storage.cells.ICellWorkbenchItem) nether.getItem()).getFuzzyMode(nether));
        bench.getConfig().setStack(5, null);
        drive.removeCell(0);
        drive.insertCell(0, nether);
        assertEquals(7, net(drive).insert(EARTH, 7, Actionable.MODULATE, SRC));
        assertEquals(2, drive.removeCell(0).get(AEComponents.STORAGE_CELL_INV).size());

        ItemStack creative = new ItemStack(ModItems.MATTER_CELL_CREATIVE.get());
        bench.setCell(creative);
        bench.getConfig().setStack(0, new GenericStack(EARTH, 1));
        bench.setFuzzyMode(FuzzyMode.PERCENT_99);
        assertNull(creative.get(AEComponents.STORAGE_CELL_CONFIG_INV));
        assertNull(creative.get(AEComponents.STORAGE_CELL_FUZZY_MODE));
        level.removeBlock(pos, false);
        level.removeBlock(pos.east(2), false);
    }

    @Test
    void contentsAreWrittenToTheStackWhenTheDriveSavesAndAnEmptyCellCarriesNone() {
        BlockPos pos = new BlockPos(2030, 64, 0);
        DriveBlockEntity drive = drive(pos);
        ItemStack cell = new ItemStack(ModItems.MATTER_CELL_16K.get());
        drive.insertCell(0, cell);
        net(drive).insert(EARTH, 100, Actionable.MODULATE, SRC);
        net(drive).insert(NETHER, 20, Actionable.MODULATE, SRC);
        assertNull(cell.get(AEComponents.STORAGE_CELL_INV));
        level.saveBlockEntities();
        assertEquals(List.of(new GenericStack(EARTH, 100), new GenericStack(NETHER, 20)), cell.get(AEComponents.STORAGE_CELL_INV));

        ItemStack copy = cell.copy();
        var loose = appeng.api.storage.StorageCells.getCellInventory(copy, null);
        assertEquals(20, loose.extract(NETHER, 50, Actionable.MODULATE, SRC));
        assertEquals(List.of(new GenericStack(EARTH, 100)), copy.get(AEComponents.STORAGE_CELL_INV));
        loose.extract(EARTH, 100, Actionable.MODULATE, SRC);
        assertFalse(copy.has(AEComponents.STORAGE_CELL_INV));
        level.removeBlock(pos, false);
    }

    @Test
    void creativeCellAnswersEveryMatterKeyInBothModesAndListsEveryType() {
        BlockPos pos = new BlockPos(2040, 64, 0);
        DriveBlockEntity drive = drive(pos);
        ItemStack creative = new ItemStack(ModItems.MATTER_CELL_CREATIVE.get());
        drive.insertCell(0, creative);
        assertEquals(CellState.TYPES_FULL, drive.getCellStatus(0));
        for (Actionable mode : Actionable.values()) {
            assertEquals(1L << 40, net(drive).insert(EARTH, 1L << 40, mode, SRC));
            assertEquals(777, net(drive).extract(ENDER, 777, mode, SRC));
        }
        AEItemKey housing = AEItemKey.of(ModItems.MATTER_CELL_HOUSING.get());
        assertEquals(0, net(drive).insert(housing, 1, Actionable.MODULATE, SRC));
        var listed = net(drive).getAvailableStacks();
        assertEquals(8, listed.size());
        assertEquals(Integer.MAX_VALUE, listed.get(NETHER));
        drive.removeCell(0);
        assertFalse(creative.has(AEComponents.STORAGE_CELL_INV));
        assertEquals(List.of("item.rep_ae2_bridge.matter_storage_cell_creative.tooltip"), tooltip(creative));
        level.removeBlock(pos, false);
    }
}
