/*
 * Checks the client side: render states, baked models, item properties, a particle and machine
 * screens, all against one shared server level started by StandInLoader. Renderers are driven
 * through extract, which creates a render state and fills it from a live block entity, so tests
 * assert on state fields rather than drawn output. Screens are opened as a player would, by
 * placing a block and using it; MenuScreens then builds the screen for the player's open menu.
 * Widgets are found by type and pressed, and the effect is checked on the menu's host. The
 * remaining tests bake the unit cube model, decode item model properties, fetch a cell model and
 * tick the green flame particle.
 */
package net.galtatec.repae2bridge.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import appeng.api.client.StorageCellModels;
import appeng.api.config.*;
import appeng.client.gui.implementations.CellWorkbenchScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.*;
import appeng.core.definitions.*;
import appeng.menu.implementations.*;
import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.IMatterType;
import com.google.gson.JsonObject;
import net.galtatec.repae2bridge.Config;
import net.galtatec.repae2bridge.block.ModBlocks;
import net.galtatec.repae2bridge.block.entity.*;
import net.galtatec.repae2bridge.client.gui.*;
import net.galtatec.repae2bridge.client.item.IrregularPulseProperty;
import net.galtatec.repae2bridge.client.particle.GreenFlameParticle;
import net.galtatec.repae2bridge.client.render.ReplicationUnitCubeModel;
import net.galtatec.repae2bridge.client.renderer.*;
import net.galtatec.repae2bridge.item.ModItems;
import net.galtatec.repae2bridge.menu.*;
import net.galtatec.repae2bridge.particle.ModParticles;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.*;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.block.dispatch.*;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.item.properties.numeric.RangeSelectItemModelProperty;
import net.minecraft.client.resources.model.SimpleModelWrapper;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.*;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.*;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.*;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.*;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.*;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.client.event.*;
import org.junit.jupiter.api.Test;

/** J16: screens with their AE2 styles drive their menus; renderer states, models, item properties, flame particle. */
class ClientTest {
    static final StandInLoader GAME = StandInLoader.start();
    static final ServerLevel LEVEL = GAME.level();
    /**
     * Renderer factories are captured once from the client registration event and reused by every
     * extract call.
     */
    static final EntityRenderersEvent.RegisterRenderers RENDERERS = GAME.clientEvent(EntityRenderersEvent.RegisterRenderers.class);

    static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("rep_ae2_bridge", path);
    }

    /**
     * The cast to T cannot be checked because the level returns a plain BlockEntity; the caller
     * must pass a position holding an entity of that type.
     */
    @SuppressWarnings("unchecked")
    static <T extends BlockEntity, S extends BlockEntityRenderState> S extract(BlockEntityType<T> type, BlockPos pos, float partialTick) {
        BlockEntityRenderer<T, S> renderer = RENDERERS.create(type);
        S state = renderer.createRenderState();
        // The renderer's own extract step runs here with the given partial tick, which the
        // assembler test uses to check interpolated progress.
        renderer.extractRenderState((T) LEVEL.getBlockEntity(pos), state, partialTick, Vec3.ZERO, null);
        return state;
    }

    @Test
    void assemblerAndAlloyStatesFollowTheirBlockEntities() {
        BlockPos pos = new BlockPos(5100, 64, 0);
        LEVEL.setBlock(pos, ModBlocks.MATTER_ASSEMBLER.get().defaultBlockState(), 3);
        var assembler = (MatterAssemblerBlockEntity) LEVEL.getBlockEntity(pos);
        // One tick lets the new assembler's node join a grid before the grid is read to add power.
        LEVEL.tick(1);
        assembler.getMainNode().getGrid().getEnergyService().injectPower(100_000, Actionable.MODULATE);
        LEVEL.tick(1);
        // Asks for 2 diamonds delivered to the block west of the assembler.
        assertTrue(assembler.tryStartJob(new ItemStack(Items.DIAMOND), 2, pos.west()));
        LEVEL.tick(3);
        MatterAssemblerRenderState state = extract(ModBlockEntities.MATTER_ASSEMBLER_BE.get(), pos, 0.5F);
        assertTrue(state.hasItem && assembler.getProgress() > 0);
        assertEquals(Items.DIAMOND, state.item.stack.getItem());
        // The drawn progress is interpolated: with partial tick 0.5, progress 3 and an effective
        // maximum of 20, state.progress is 3.5 / 20 = 0.175.
        assertEquals((assembler.getProgress() + 0.5F) / assembler.getEffectiveMaxProgress(), state.progress, 1e-6);
        assembler.abortJob();
        state = extract(ModBlockEntities.MATTER_ASSEMBLER_BE.get(), pos, 0.5F);
        // After the job is aborted, the state shows no item and no progress.
        assertFalse(state.hasItem || state.progress > 0);
        LEVEL.removeBlock(pos, false);

        BlockPos alloyPos = new BlockPos(5102, 64, 0);
        LEVEL.setBlock(alloyPos, ModBlocks.FLUIXING_REPLICA_ALLOY_BLOCK.get().defaultBlockState(), 3);
        // Indexed by overlay phase: 0 green, 1 purple, 2 orange.
        var keys = List.of(FluixingReplicaAlloyRenderer.GREEN, FluixingReplicaAlloyRenderer.PURPLE, FluixingReplicaAlloyRenderer.ORANGE);
        Set<Integer> phases = new HashSet<>();
        // Samples 50 game times, 40 ticks apart, across 2000 ticks, so that each overlay phase
        // comes up at least once.
        for (long t = LEVEL.getGameTime(), end = t + 2000; t < end; t += 40) {
            LEVEL.setGameTime(t);
            FluixingReplicaAlloyRenderState alloyState = extract(ModBlockEntities.FLUIXING_REPLICA_ALLOY_BLOCK_BE.get(), alloyPos, 0F);
            // The phase is computed from the game time and the block's packed position truncated
            // to int.
            int phase = IrregularPulseProperty.overlayIndex(t, (int) alloyPos.asLong());
            phases.add(phase);
            // The light value is the same constant at every sampled time, whatever the world light
            // is.
            assertEquals(15 << 20, alloyState.lightCoords);
            assertEquals(List.of(Minecraft.getInstance().getModelManager().getStandaloneModel(keys.get(phase))), alloyState.modelRenderState.parts);
        }
        // All three phases must appear in the window, not just the one or two a short run might
        // show.
        assertEquals(Set.of(0, 1, 2), phases);
        LEVEL.removeBlock(alloyPos, false);
    }

    @Test
    void poweredChamberLeaderDrawsTheHullAndTheCubeModelFollowsConnections() {
        // Turned off for this test and turned back on in the finally block.
        Config.chamberAnomalyVisual = false;
        BlockPos min = new BlockPos(5200, 64, 0);
        BlockPos a = min.offset(1, 1, 1);
        BlockPos b = min.offset(2, 1, 1);
        List<BlockPos> placed = new ArrayList<>(List.of(a, b));
        for (BlockPos p : BlockPos.betweenClosed(min, min.offset(3, 2, 2))) {
            // Builds a 4x3x3 box by hand: a spot is on the boundary on x at 5200 or 5203, on y off
            // 65 and on z off 1. That leaves x 5201..5202 at y 65, z 1, the spots of units a and
            // b.
            int on = (p.getX() == 5200 || p.getX() == 5203 ? 1 : 0) + (p.getY() != 65 ? 1 : 0) + (p.getZ() != 1 ? 1 : 0);
            if (on > 0) {
                // Spots on two or more boundaries get frames and the rest glass, as in a chamber
                // shell.
                LEVEL.setBlock(p.immutable(), (on > 1 ? ModBlocks.CHAMBER_FRAME.get() : AEBlocks.QUARTZ_GLASS.block()).defaultBlockState(), 3);
                // Every placed block is recorded so the finally block removes the whole box even
                // after a failure.
                placed.add(p.immutable());
            }
        }
        try {
            LEVEL.setBlock(a, ModBlocks.REPLICATION_UNIT.get().defaultBlockState(), 3);
            LEVEL.setBlock(b, ModBlocks.REPLICATION_UNIT.get().defaultBlockState(), 3);
            LEVEL.tick(2);
            // Either unit may become leader, so the leader is found by asking a.
            BlockPos leader = ((ReplicationUnitBlockEntity) LEVEL.getBlockEntity(a)).isChamberLeader() ? a : b;
            ReplicationUnitRenderState state = extract(ModBlockEntities.REPLICATION_UNIT_BE.get(), leader, 0F);
            // Before the grid has power the leader draws no hull.
            assertFalse(state.drawHull);
            ((ReplicationUnitBlockEntity) LEVEL.getBlockEntity(a)).getMainNode().getGrid().getEnergyService().injectPower(10_000, Actionable.MODULATE);
            LEVEL.tick(21);
            state = extract(ModBlockEntities.REPLICATION_UNIT_BE.get(), leader, 0F);
            assertTrue(state.drawHull);
            assertEquals(id("textures/block/chamber_shader_idle.png"), state.hullTexTo);
            // Hull bounds are relative to the leader and padded by 0.2 on each side: two units
            // span 2 blocks plus 0.4, so the width is 2.4. If b leads, relMinX is -1 - 0.2 = -1.2.
            assertEquals(a.getX() - leader.getX() - 0.2F, state.relMinX, 1e-6);
            assertEquals(2.4F, state.relMaxX - state.relMinX, 1e-6);
            assertFalse(((ReplicationUnitRenderState) extract(ModBlockEntities.REPLICATION_UNIT_BE.get(), leader == a ? b : a, 0F)).drawHull, "only the leader draws");
            // A block entity outside the level plays the client copy and reads the server entity's
            // update tag through onDataPacket.
            var clientUnit = new ReplicationUnitBlockEntity(leader, LEVEL.getBlockState(leader));
            clientUnit.onDataPacket(new Connection(), TagValueInput.create(ProblemReporter.DISCARDING, LEVEL.registryAccess(),
                    LEVEL.getBlockEntity(leader).getUpdateTag(LEVEL.registryAccess())));
            assertTrue(clientUnit.isClientOnline(), "the data packet carries the online flag");

            // The unbaked cube model is decoded from an empty JSON object by its registered codec
            // and then baked.
            var codec = GAME.clientEvent(RegisterBlockStateModels.class).models.get(ReplicationUnitCubeModel.Unbaked.ID);
            BlockStateModel model = codec.decode(new JsonObject()).getOrThrow().bake(Minecraft.getInstance().getModelManager().baker());
            List<BlockStateModelPart> parts = new ArrayList<>();
            ((ReplicationUnitCubeModel) model).collectParts(LEVEL, a, LEVEL.getBlockState(a), RandomSource.create(0), parts);
            var quads = ((SimpleModelWrapper) parts.get(0)).quads();
            assertEquals(8, quads.getQuads(Direction.NORTH).size(), "2 caps, 3 strips, 3 core layers");
            List<BakedQuad> east = quads.getQuads(Direction.EAST);
            // On the side facing b the two caps are dropped, leaving 7 quads on the east face.
            assertEquals(7, east.size(), "no caps toward the connected unit");
            // The last east quad is the emissive core layer with the idle sprite.
            assertTrue(east.get(6).emissive());
            assertEquals(id("block/replication_unit_idle"), east.get(6).sprite().material().sprite());
        } finally {
            Config.chamberAnomalyVisual = true;
            placed.forEach(p -> LEVEL.removeBlock(p, false));
            LEVEL.tick(3);
        }
    }

    @Test
    void itemPropertiesCellModelsAndFlameParticle() {
        var properties = GAME.clientEvent(RegisterRangeSelectItemModelPropertyEvent.class).properties;
        ClientLevel client = new ClientLevel();
        ItemStack stack = new ItemStack(ModItems.FLUIXING_REPLICA_ALLOY.get());
        for (String name : List.of("irregular_pulse", "matter_crystal_pulse")) {
            RangeSelectItemModelProperty property = properties.get(id(name)).decode(new JsonObject()).getOrThrow();
            Set<Float> seen = new HashSet<>();
            // 100 samples, 80 ticks apart over 8000 ticks; each property must give only 0, 1 and 2
            // and each of them at least once.
            for (long t = 0; t < 8000; t += 80) {
                client.setGameTime(t);
                seen.add(property.get(stack, client, null, 0));
            }
            assertEquals(Set.of(0F, 1F, 2F), seen, name);
        }

        // The standalone model AE2 keeps for the creative matter cell must use the mod's own cell
        // texture.
        BlockStateModel cell = Minecraft.getInstance().getModelManager().getStandaloneModel(StorageCellModels.standaloneModel(ModItems.MATTER_CELL_CREATIVE.get()));
        assertEquals(id("block/drive/cells/creative_matter_cell"), cell.particleMaterial().material().sprite());

        var provider = GAME.clientEvent(RegisterParticleProvidersEvent.class).provider(ModParticles.GREEN_FLAME.get());
        var flame = assertInstanceOf(GreenFlameParticle.class,
                provider.createParticle(ModParticles.GREEN_FLAME.get(), client, 5300.5, 65, 0.5, 0, 0, 0, RandomSource.create(3)));
        assertEquals(id("green_flame"), flame.getSprite().id());
        float size = flame.getQuadSize(0F);
        flame.tick();
        flame.tick();
        // Two ticks in, the flame has risen, shrunk, and has a lifetime under 12.
        assertTrue(flame.getY() > 65 && flame.getQuadSize(0F) < size && flame.getLifetime() < 12);
        // Ten more ticks, 12 in total, run past that lifetime, so the particle is gone.
        for (int i = 0; i < 10; i++) {
            flame.tick();
        }
        assertFalse(flame.isAlive());
    }

    /**
     * One player is shared by the screen tests; it is never added to the level.
     */
    static final ServerPlayer PLAYER = new ServerPlayer(LEVEL, UUID.randomUUID(), "viewer");

    static <S extends Screen> S open(BlockPos pos, Block block, Class<S> type) {
        // Placing and then using the block opens the machine's menu on player.containerMenu, which
        // MenuScreens turns into the matching screen.
        LEVEL.placeBlock(pos, block.defaultBlockState(), PLAYER, new ItemStack(block));
        LEVEL.getBlockState(pos).useWithoutItem(LEVEL, PLAYER, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        S screen = type.cast(MenuScreens.create(PLAYER.containerMenu, PLAYER.getInventory(), Component.literal("t")));
        // Laying out at 176 by 166 creates the widgets that widget searches.
        screen.init(176, 166);
        return screen;
    }

    static <W> W widget(Screen screen, Class<W> type) {
        // Returns the first child of the type and throws if the screen has none.
        return type.cast(screen.children().stream().filter(type::isInstance).findFirst().orElseThrow());
    }

    static void assertPriorityOpensFor(Screen screen, Object host) {
        // The first tab button is pressed; it must replace the open menu with a PriorityMenu for
        // the same host.
        widget(screen, TabButton.class).onPress();
        assertSame(host, assertInstanceOf(PriorityMenu.class, PLAYER.containerMenu).getHost());
    }

    @Test
    void screensOpenWithStylesAndTheirControlsReachTheMenus() {
        BlockPos[] pos = {new BlockPos(5000, 64, 0), new BlockPos(5002, 64, 0), new BlockPos(5004, 64, 0)};
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();

        BridgeScreen bridgeScreen = open(pos[0], ModBlocks.REPAE2BRIDGE.get(), BridgeScreen.class);
        BridgeMenu bridge = bridgeScreen.getMenu();
        AECheckbox feed = widget(bridgeScreen, AECheckbox.class);
        // Render refreshes the widgets from the menu before the checkbox is read.
        bridgeScreen.render(g, 0, 0, 0);
        assertTrue(feed.isSelected());
        // Pressing clears the feed flag on the host at once; the checkbox shows it only after
        // broadcastChanges and another render.
        feed.onPress();
        assertFalse(bridge.getHost().isFeedReplicationEnergy());
        bridge.broadcastChanges();
        bridgeScreen.render(g, 0, 0, 0);
        assertFalse(feed.isSelected());
        assertPriorityOpensFor(bridgeScreen, bridge.getHost());

        MatterAssemblerScreen assembler = open(pos[1], ModBlocks.MATTER_ASSEMBLER.get(), MatterAssemblerScreen.class);
        assertPriorityOpensFor(assembler, assembler.getMenu().getHost());

        MatterFoundryScreen screen = open(pos[2], ModBlocks.MATTER_FOUNDRY.get(), MatterFoundryScreen.class);
        MatterFoundryMenu menu = screen.getMenu();
        MatterFoundryBlockEntity foundry = menu.getHost();
        // 30 of 120 ticks gives the tooltip "25%".
        menu.craftingProgress = 30;
        menu.craftingMaxProgress = 120;
        screen.render(g, 0, 0, 0);
        assertEquals("25%", widget(screen, ProgressBar.class).getTooltipMessage().get(0).getString());

        IMatterType quantum = ReplicationRegistry.MATTER_TYPES_REGISTRY.getValue(Identifier.parse("replication:quantum"));
        foundry.getInputHandler().setStack(0, new ItemStack(Items.DIAMOND));
        foundry.getInputHandler().setStack(1, new ItemStack(Items.REDSTONE, 4));
        // With diamond and 4 redstone in the inputs, the tooltip at (10, 85) shows 3 quantum held
        // against 8 needed.
        foundry.getMatterBuffer().insert(quantum, 3, null, false);
        screen.render(g, 10, 85, 0);
        assertEquals(List.of("quantum: 3/8"), g.tooltip.stream().map(Component::getString).toList());

        ServerSettingToggleButton<?> autoExport = widget(screen, ServerSettingToggleButton.class);
        // Pressing turns auto export on in the foundry's config manager.
        autoExport.onPress();
        assertEquals(YesNo.YES, foundry.getConfigManager().getSetting(Settings.AUTO_EXPORT));
        // The shown value is cleared; after broadcastChanges and a render, the button reads YES
        // again from the menu.
        autoExport.set(null);
        menu.broadcastChanges();
        screen.render(g, 0, 0, 0);
        assertEquals(YesNo.YES, autoExport.getCurrentValue());

        // The dump button empties the matter buffer.
        widget(screen, FoundryDumpMatterButton.class).onPress();
        assertEquals(0.0, foundry.getMatterBuffer().getAmount(quantum));
        for (BlockPos p : pos) {
            LEVEL.removeBlock(p, false);
        }
    }

    @Test
    void workbenchGivesNoIncompatibleLineForCardsBesideAMatterCell() {
        // A one-slot container holding a 1k matter cell plays the workbench's cell slot.
        SimpleContainer bench = new SimpleContainer(1);
        bench.setItem(0, new ItemStack(ModItems.MATTER_CELL_1K.get()));
        CellWorkbenchScreen screen = new CellWorkbenchScreen(new CellWorkbenchMenu(1, PLAYER.getInventory(), bench),
                PLAYER.getInventory(), Component.literal("bench"), new ScreenStyle());
        // The speed card's tooltip has a single line, so no incompatibility line is added next to
        // a matter cell.
        assertEquals(1, screen.getTooltipFromContainerItem(new ItemStack(AEItems.SPEED_CARD)).size());
    }
}
