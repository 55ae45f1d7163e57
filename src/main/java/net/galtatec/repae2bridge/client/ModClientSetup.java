/*
 * Hooks the mod's client-only pieces into NeoForge: menu screens through AE2's screen registry
 * with their style JSON, block entity renderers, two range-select item model properties, a
 * sprite-based particle provider, a custom block state model codec and standalone models. Each
 * handler is a static method that the event bus calls for its own registration event. The handlers
 * share no state and need no particular order. The standalone-model handler also links each matter
 * cell item to the drive model AE2 uses to draw that cell inside a drive.
 */
package net.galtatec.repae2bridge.client;

import appeng.api.client.StorageCellModels;
import appeng.client.InitScreens;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterBlockStateModels;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RegisterRangeSelectItemModelPropertyEvent;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.galtatec.repae2bridge.block.entity.ModBlockEntities;
import net.galtatec.repae2bridge.client.gui.BridgeScreen;
import net.galtatec.repae2bridge.client.gui.MatterAssemblerScreen;
import net.galtatec.repae2bridge.client.gui.MatterFoundryScreen;
import net.galtatec.repae2bridge.client.item.IrregularPulseProperty;
import net.galtatec.repae2bridge.client.item.MatterCrystalPulseProperty;
import net.galtatec.repae2bridge.client.particle.GreenFlameParticle;
import net.galtatec.repae2bridge.client.render.ReplicationUnitCubeModel;
import net.galtatec.repae2bridge.client.renderer.FluixingReplicaAlloyRenderer;
import net.galtatec.repae2bridge.client.renderer.MatterAssemblerRenderer;
import net.galtatec.repae2bridge.client.renderer.ReplicationUnitRenderer;
import net.galtatec.repae2bridge.item.ModItems;
import net.galtatec.repae2bridge.menu.BridgeMenu;
import net.galtatec.repae2bridge.menu.MatterAssemblerMenu;
import net.galtatec.repae2bridge.menu.MatterFoundryMenu;
import net.galtatec.repae2bridge.particle.ModParticles;

/**
 * Dist.CLIENT limits this subscriber to the physical client, where the screen, renderer and model
 * classes it references are available.
 */
@EventBusSubscriber(modid = "rep_ae2_bridge", value = Dist.CLIENT)
public class ModClientSetup {

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // Each menu type is paired with a screen constructor and the AE2 style JSON path that lays
        // out that screen's widgets.
        InitScreens.register(event, BridgeMenu.TYPE, BridgeScreen::new, "/screens/rep_ae2_bridge.json");
        InitScreens.register(event, MatterAssemblerMenu.TYPE, MatterAssemblerScreen::new, "/screens/matter_assembler.json");
        InitScreens.register(event, MatterFoundryMenu.TYPE, MatterFoundryScreen::new, "/screens/matter_foundry.json");
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // get() resolves the deferred block entity types here, so they must already be registered
        // when this event fires.
        event.registerBlockEntityRenderer(ModBlockEntities.MATTER_ASSEMBLER_BE.get(), MatterAssemblerRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.REPLICATION_UNIT_BE.get(), ReplicationUnitRenderer::new);
        event.registerBlockEntityRenderer(
                ModBlockEntities.FLUIXING_REPLICA_ALLOY_BLOCK_BE.get(),
                FluixingReplicaAlloyRenderer::new);
    }

    @SubscribeEvent
    public static void registerRangeSelectProperties(RegisterRangeSelectItemModelPropertyEvent event) {
        // These IDs are the names that item model JSON uses to pick a property, and each codec
        // decodes that property's parameters from the JSON.
        event.register(Identifier.fromNamespaceAndPath("rep_ae2_bridge", "irregular_pulse"), IrregularPulseProperty.MAP_CODEC);
        event.register(Identifier.fromNamespaceAndPath("rep_ae2_bridge", "matter_crystal_pulse"), MatterCrystalPulseProperty.MAP_CODEC);
    }

    @SubscribeEvent
    public static void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // registerSpriteSet gives the provider the sprite set declared for the particle type, and
        // the green flame particles draw from it.
        event.registerSpriteSet(ModParticles.GREEN_FLAME.get(), GreenFlameParticle.Provider::new);
    }

    @SubscribeEvent
    public static void registerBlockStateModels(RegisterBlockStateModels event) {
        // Registering the codec under its ID lets block state JSON declare this unbaked model type
        // by name.
        event.registerModel(ReplicationUnitCubeModel.Unbaked.ID, ReplicationUnitCubeModel.Unbaked.MAP_CODEC);
    }

    @SubscribeEvent
    public static void registerStandaloneModels(ModelEvent.RegisterStandalone event) {
        // Registering by key makes the baked model available under that key, so the renderer can
        // look it up; each key is paired with the model ID of the same color.
        event.register(
                FluixingReplicaAlloyRenderer.GREEN,
                SimpleUnbakedStandaloneModel.blockStateModel(FluixingReplicaAlloyRenderer.GREEN_ID));
        event.register(
                FluixingReplicaAlloyRenderer.PURPLE,
                SimpleUnbakedStandaloneModel.blockStateModel(FluixingReplicaAlloyRenderer.PURPLE_ID));
        event.register(
                FluixingReplicaAlloyRenderer.ORANGE,
                SimpleUnbakedStandaloneModel.blockStateModel(FluixingReplicaAlloyRenderer.ORANGE_ID));

        registerDriveCell(event, ModItems.MATTER_CELL_1K.get(), "1k_matter_cell");
        registerDriveCell(event, ModItems.MATTER_CELL_4K.get(), "4k_matter_cell");
        registerDriveCell(event, ModItems.MATTER_CELL_16K.get(), "16k_matter_cell");
        registerDriveCell(event, ModItems.MATTER_CELL_64K.get(), "64k_matter_cell");
        registerDriveCell(event, ModItems.MATTER_CELL_256K.get(), "256k_matter_cell");
        registerDriveCell(event, ModItems.MATTER_CELL_CREATIVE.get(), "creative_matter_cell");
    }

    /**
     * Maps a cell item to its drive model in AE2 and bakes that model. For example, modelName
     * "4k_matter_cell" gives rep_ae2_bridge:block/drive/cells/4k_matter_cell.
     */
    private static void registerDriveCell(
            ModelEvent.RegisterStandalone event,
            Item item,
            String modelName) {
        Identifier modelId =
                Identifier.fromNamespaceAndPath("rep_ae2_bridge", "block/drive/cells/" + modelName);
        // An item that already has a mapping keeps it instead of being registered a second time.
        if (!StorageCellModels.models().containsKey(item)) {
            StorageCellModels.registerModel(item, modelId);
        }
        StandaloneModelKey<BlockStateModel> key = StorageCellModels.standaloneModel(item);
        // When AE2 returns no standalone key for the item, nothing is registered for it in this
        // event.
        if (key != null) {
            event.register(key, SimpleUnbakedStandaloneModel.blockStateModel(modelId));
        }
    }
}
