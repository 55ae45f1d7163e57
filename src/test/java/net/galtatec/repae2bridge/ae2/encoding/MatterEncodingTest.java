/*
 * Tests that the Pattern Encoding Terminal can turn one item input into a processing pattern whose
 * outputs are Replication matter, drawing on matter values set per item in
 * ReplicationCalculation.DEFAULT_MATTER_COMPOUND. Each test places a cable bus with the terminal
 * part, opens its menu for a player and fills the first encoded input slot. It then reads the
 * preview outputs through the MatterEncodingMenuAccess view of the menu, encodes, and checks the
 * pattern and the blank pattern count. The helpers build the terminal, reload it from saved data,
 * open menus, find screen tabs and register matter values.
 */
package net.galtatec.repae2bridge.ae2.encoding;

import static com.buuz135.replication.api.MatterType.*;
import static appeng.parts.encoding.EncodingMode.*;
import static net.minecraft.world.item.Items.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;
import java.util.*;

import appeng.api.ids.AEComponents;
import appeng.api.stacks.*;
import appeng.blockentity.networking.CableBusBlockEntity;
import appeng.client.gui.me.items.PatternEncodingTermScreen;
import appeng.client.gui.style.StyleManager;
import appeng.client.gui.widgets.*;
import appeng.core.definitions.*;
import appeng.menu.AEBaseMenu;
import appeng.menu.me.items.PatternEncodingTermMenu;
import appeng.parts.encoding.*;
import com.buuz135.replication.api.MatterType;
import com.buuz135.replication.calculation.*;
import net.galtatec.repae2bridge.ae2.ReplicationMatterKey;
import net.galtatec.repae2bridge.menu.MatterEncodingMenuAccess;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.*;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.*;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.loading.StandInLoader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** J12: matter encoding in the Pattern Encoding Terminal. */
class MatterEncodingTest {
    /**
     * Each test builds its terminal at its own x coordinate (8000, 8010, 8020, 8030) and removes
     * that block at the end, so one test never finds another's part.
     */
    private final ServerLevel level = StandInLoader.start().level();
    private final ServerPlayer player = new ServerPlayer(level, UUID.randomUUID(), "encoder");

    @AfterEach
    void cleanUp() {
        // worth() writes into the shared default matter map, so gold and copper, the only items
        // given values here, are taken out again to keep values from one test out of the next.
        ReplicationCalculation.DEFAULT_MATTER_COMPOUND.keySet().removeAll(List.of(GOLD_INGOT, COPPER_INGOT));
    }

    @Test
    void encodesItemAndAmountIntoPatternWithOrderedMatterOutputs() {
        // Gold is worth 1.5 quantum, 1 earth and 0.25 precious per ingot.
        worth(GOLD_INGOT, QUANTUM, 1.5, EARTH, 1, PRECIOUS, 0.25);
        BlockPos pos = new BlockPos(8000, 64, 0);
        var logic = terminal(pos).getLogic();
        // The second terminal(pos) call finds the cable bus already there and returns the same
        // part, so menu and logic belong to one terminal.
        var menu = open(terminal(pos));
        var screen = new PatternEncodingTermScreen<>(menu, player.getInventory(), Component.literal("t"),
                StyleManager.loadStyleDoc("/screens/terminals/pattern_encoding_terminal.json"));
        screen.init(427, 240);
        var matterTab = tab(screen, "gui.rep_ae2_bridge.matter_encoding");
        matterTab.onPress();
        screen.render(new GuiGraphicsExtractor(), 0, 0, 0);
        // Matter mode shows its own tab as selected while the logic keeps STONECUTTING as its
        // mode, so the stonecutting tab must not look selected.
        assertTrue(matterTab.isSelected() && !tab(screen, "STONECUTTING").isSelected());
        assertEquals(STONECUTTING, logic.getMode());

        input(logic, GOLD_INGOT, 3);
        // Each per-item value is rounded up, then multiplied by the 3 ingots: quantum 1.5 becomes
        // 2 and gives 6, precious 0.25 becomes 1 and gives 3, earth 1 gives 3.
        assertEquals(List.of(matter(EARTH, 3), matter(PRECIOUS, 3), matter(QUANTUM, 6)),
                acc(menu).repAe2Bridge$getMatterPreviewOutputs());
        screen.render(new GuiGraphicsExtractor(), 0, 0, 0);
        // The first ActionButton is the order-cycling button; it only matters here because gold
        // has more than one matter type.
        var cycle = screen.children().stream().filter(ActionButton.class::isInstance).findFirst().orElseThrow();
        assertTrue(cycle.visible);
        cycle.onPress();

        // Two blanks go in so the count afterwards shows that encoding used exactly one.
        logic.getBlankPatternInv().setItem(0, AEItems.BLANK_PATTERN.stack(2));
        menu.encode();
        var pattern = logic.getEncodedPatternInv().getItem(0).get(AEComponents.ENCODED_PROCESSING_PATTERN);
        assertEquals(List.of(new GenericStack(AEItemKey.of(GOLD_INGOT), 3)), pattern.sparseInputs());
        // One press moved the first output to the end: EARTH, PRECIOUS, QUANTUM became PRECIOUS,
        // QUANTUM, EARTH, and the encoded pattern keeps that order.
        assertEquals(List.of(matter(PRECIOUS, 3), matter(QUANTUM, 6), matter(EARTH, 3)), pattern.sparseOutputs());
        assertEquals(1, logic.getBlankPatternInv().getItem(0).getCount());

        tab(screen, "PROCESSING").onPress();
        // Choosing another tab leaves matter mode and sets the logic to that tab's mode.
        assertFalse(acc(menu).repAe2Bridge$isMatterMode());
        assertEquals(PROCESSING, logic.getMode());
        level.removeBlock(pos, false);
    }

    @Test
    void encodingNeedsMatterValueAndBlankAndOrderCyclesPerItem() {
        // Gold gets three matter types (1, 2 and 3 per ingot) so it can be cycled; copper gets
        // only one.
        worth(GOLD_INGOT, QUANTUM, 1, EARTH, 2, NETHER, 3);
        worth(COPPER_INGOT, METALLIC, 1);
        BlockPos pos = new BlockPos(8010, 64, 0);
        var logic = terminal(pos).getLogic();
        var menu = open(terminal(pos));
        var a = acc(menu);
        a.repAe2Bridge$setMatterMode(true);

        // Stone has no matter value, so there is no preview, nothing is encoded and the single
        // blank is kept.
        input(logic, STONE, 2);
        logic.getBlankPatternInv().setItem(0, AEItems.BLANK_PATTERN.stack(1));
        menu.encode();
        assertTrue(a.repAe2Bridge$getMatterPreviewOutputs().isEmpty());
        assertTrue(logic.getEncodedPatternInv().getItem(0).isEmpty());
        assertEquals(1, logic.getBlankPatternInv().getItem(0).getCount());

        input(logic, GOLD_INGOT, 2);
        // Two presses rotate EARTH, NETHER, QUANTUM twice, giving QUANTUM, EARTH, NETHER with
        // amounts 1×2, 2×2 and 3×2.
        a.repAe2Bridge$cycleMatterOutputs();
        a.repAe2Bridge$cycleMatterOutputs();
        assertEquals(List.of(matter(QUANTUM, 2), matter(EARTH, 4), matter(NETHER, 6)),
                a.repAe2Bridge$getMatterPreviewOutputs());
        input(logic, COPPER_INGOT, 2);
        // A single matter type leaves nothing to reorder, so cycling is not offered for copper.
        assertFalse(a.repAe2Bridge$canCycleMatterOutputs());
        input(logic, GOLD_INGOT, 2);
        // Going to copper and back to gold drops the cycled order and puts EARTH first again.
        assertEquals(matter(EARTH, 4), a.repAe2Bridge$getMatterPreviewOutputs().get(0));

        // With gold valued but no blank pattern present, encode produces nothing.
        logic.getBlankPatternInv().setItem(0, ItemStack.EMPTY);
        menu.encode();
        assertTrue(logic.getEncodedPatternInv().getItem(0).isEmpty());
        level.removeBlock(pos, false);
    }

    @Test
    void matterModeIsSavedWithTerminal() {
        BlockPos pos = new BlockPos(8020, 64, 0);
        // Only matter mode is set on the first menu; reload then checks that it survives the saved
        // block data.
        acc(open(terminal(pos))).repAe2Bridge$setMatterMode(true);
        var reopened = open(reload(pos));
        assertTrue(acc(reopened).repAe2Bridge$isMatterMode());
        assertEquals(STONECUTTING, reopened.getMode());

        // Picking crafting mode, then saving and reloading, turns matter mode off.
        reopened.setMode(CRAFTING);
        assertFalse(acc(open(reload(pos))).repAe2Bridge$isMatterMode());
        level.removeBlock(pos, false);
    }

    @Test
    void encodeKeepsTheOrderTheClientSynced() throws Exception {
        worth(GOLD_INGOT, QUANTUM, 1, EARTH, 2);
        BlockPos pos = new BlockPos(8030, 64, 0);
        var logic = terminal(pos).getLogic();
        var menu = open(terminal(pos));
        acc(menu).repAe2Bridge$setMatterMode(true);
        input(logic, GOLD_INGOT, 1);
        logic.getBlankPatternInv().setItem(0, AEItems.BLANK_PATTERN.stack(1));
        // sendClientAction is not public, so it is made accessible by reflection; the call carries
        // the matter type ids in the order the client chose.
        Method clientAction = AEBaseMenu.class.getDeclaredMethod("sendClientAction", String.class, Object.class);
        clientAction.setAccessible(true);
        clientAction.invoke(menu, "repAe2Bridge$syncMatterOrder", new ArrayList<>(List.of("replication:quantum", "replication:earth")));
        menu.encode();
        var pattern = logic.getEncodedPatternInv().getItem(0).get(AEComponents.ENCODED_PROCESSING_PATTERN);
        // Without the sync, EARTH would come first, as in the other tests; the pattern follows the
        // synced QUANTUM, EARTH order with amounts 1 and 2.
        assertEquals(List.of(matter(QUANTUM, 1), matter(EARTH, 2)), pattern.sparseOutputs());
        level.removeBlock(pos, false);
    }

    /**
     * If there is no cable bus at pos, one is placed and a pattern encoding terminal is added
     * facing north; otherwise the part already on its north side is returned.
     */
    private PatternEncodingTerminalPart terminal(BlockPos pos) {
        if (!(level.getBlockEntity(pos) instanceof CableBusBlockEntity cable)) {
            // Flag 3 makes setBlock update neighbours and send the change to clients.
            level.setBlock(pos, AEBlocks.CABLE_BUS.block().defaultBlockState(), 3);
            return ((CableBusBlockEntity) level.getBlockEntity(pos)).addPart(AEParts.PATTERN_ENCODING_TERMINAL.get(), Direction.NORTH);
        }
        return (PatternEncodingTerminalPart) cable.getPart(Direction.NORTH);
    }

    /**
     * The block entity is saved, the block is removed and placed again, and the saved data is
     * loaded into the new block entity, so the returned part comes only from saved state.
     */
    private PatternEncodingTerminalPart reload(BlockPos pos) {
        var saved = level.getBlockEntity(pos).saveWithoutMetadata(level.registryAccess());
        level.removeBlock(pos, false);
        level.setBlock(pos, AEBlocks.CABLE_BUS.block().defaultBlockState(), 3);
        level.getBlockEntity(pos).loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), saved));
        return terminal(pos);
    }

    private PatternEncodingTermMenu open(PatternEncodingTerminalPart terminal) {
        // Using the part with an empty hand opens its menu, which then becomes the player's
        // containerMenu.
        terminal.onUseWithoutItem(player, Vec3.ZERO);
        return (PatternEncodingTermMenu) player.containerMenu;
    }

    private static MatterEncodingMenuAccess acc(PatternEncodingTermMenu menu) {
        // The cast only succeeds because the menu type also implements MatterEncodingMenuAccess.
        return (MatterEncodingMenuAccess) menu;
    }

    private static TabButton tab(PatternEncodingTermScreen<?> screen, String name) {
        // Tabs are matched on their exact message text; if no tab matches, orElseThrow throws
        // NoSuchElementException.
        return screen.children().stream().filter(w -> w instanceof TabButton && w.getMessage().getString().equals(name))
                .map(TabButton.class::cast).findFirst().orElseThrow();
    }

    private static void input(PatternEncodingLogic logic, Item item, long amount) {
        // Only input slot 0 is set, so each call replaces the item and amount the previous call
        // put there.
        logic.getEncodedInputInv().setStack(0, new GenericStack(AEItemKey.of(item), amount));
    }

    private static GenericStack matter(MatterType type, long amount) {
        return new GenericStack(ReplicationMatterKey.of(type), amount);
    }

    /**
     * Takes type and amount pairs, such as (QUANTUM, 1.5, EARTH, 1); any Number is accepted and
     * stored as a double, and an odd count of arguments fails on the last type.
     */
    private static void worth(Item item, Object... typeAmount) {
        MatterCompound compound = new MatterCompound();
        for (int i = 0; i < typeAmount.length; i += 2) {
            MatterType type = (MatterType) typeAmount[i];
            compound.getValues().put(type, new MatterValue(type, ((Number) typeAmount[i + 1]).doubleValue()));
        }
        // Putting the compound replaces any value the item had before.
        ReplicationCalculation.DEFAULT_MATTER_COMPOUND.put(item, compound);
    }
}
