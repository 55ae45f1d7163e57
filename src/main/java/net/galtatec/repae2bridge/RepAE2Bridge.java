/*
 * Entry point that wires the mod into the game. The constructor runs once with the mod event bus.
 * It registers the config and the deferred registers, and it registers the matter key type with
 * AE2 directly. It then adds listeners on the mod bus for capability registration and common
 * setup. On the game bus it adds listeners for server start, stop and after-stop. Those listeners
 * set static flags on RepAE2BridgeBlockEntity and disconnect cable bridges. These flags are static
 * and so outlive a single server, which is why starting a server clears all three of them.
 */
package net.galtatec.repae2bridge;

import appeng.api.AECapabilities;
import appeng.api.behaviors.ContainerItemStrategy;
import appeng.api.stacks.AEKeyTypes;
import appeng.api.storage.StorageCells;
import appeng.api.upgrades.Upgrades;
import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;
import com.buuz135.replication.ReplicationRegistry;
import net.galtatec.repae2bridge.ae2.BridgeHostLookup;
import net.galtatec.repae2bridge.ae2.MatterKeyType;
import net.galtatec.repae2bridge.ae2.ReplicationMatterKey;
import net.galtatec.repae2bridge.ae2.cells.MatterCellHandler;
import net.galtatec.repae2bridge.ae2.cells.MatterCreativeCellHandler;
import net.galtatec.repae2bridge.ae2.matter.CompositeMatterHandler;
import net.galtatec.repae2bridge.ae2.matter.MatterBehaviors;
import net.galtatec.repae2bridge.ae2.matter.MatterContainerItemStrategy;
import net.galtatec.repae2bridge.block.ModBlocks;
import net.galtatec.repae2bridge.block.entity.ModBlockEntities;
import net.galtatec.repae2bridge.block.entity.RepAE2BridgeBlockEntity;
import net.galtatec.repae2bridge.component.ModDataComponents;
import net.galtatec.repae2bridge.item.ModItems;
import net.galtatec.repae2bridge.menu.ModMenus;
import net.galtatec.repae2bridge.particle.ModParticles;
import net.galtatec.repae2bridge.parts.CableRepAe2BridgePart;
import net.galtatec.repae2bridge.recipe.ModRecipes;
import net.minecraft.core.Direction;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;

/**
 * The mod's entry point. The game constructs it once, with the mod event bus, and everything the
 * mod registers is attached here.
 */
@Mod(RepAE2Bridge.MOD_ID)
public class RepAE2Bridge {

    public static final String MOD_ID = "rep_ae2_bridge";

    public RepAE2Bridge(IEventBus modBus, ModContainer container) {
        // COMMON, because client code reads the values too (the recipe viewers' energy display).
        container.registerConfig(ModConfig.Type.COMMON, Config.SPEC);

        // ModBlocks first: loading it adds the block items to ModItems' register.
        ModBlocks.register(modBus);
        ModItems.register(modBus);
        ModBlockEntities.register(modBus);
        ModMenus.register(modBus);
        ModRecipes.register(modBus);
        ModDataComponents.register(modBus);
        ModParticles.register(modBus);

        // Registered in the constructor rather than in an event, so the key type already exists
        // when commonSetup registers the container strategy for ReplicationMatterKey.
        AEKeyTypes.register(MatterKeyType.INSTANCE);

        // Two listeners on the same event. registerCapabilities covers only what
        // RepAE2BridgeCapabilities does not, so both must stay attached.
        modBus.addListener(RegisterCapabilitiesEvent.class, RepAE2BridgeCapabilities::register);
        modBus.addListener(RegisterCapabilitiesEvent.class, RepAE2Bridge::registerCapabilities);
        modBus.addListener(FMLCommonSetupEvent.class, RepAE2Bridge::commonSetup);

        // Static flags survive from one server to the next in the same game, for example a world
        // closed and another opened, so each start resets them before any bridge loads.
        NeoForge.EVENT_BUS.addListener(ServerStartingEvent.class, event -> {
            RepAE2BridgeBlockEntity.setServerStopping(false);
            RepAE2BridgeBlockEntity.setWorldUnloading(false);
            // Only this listener touches softTeardown in this class; it is never set to true here.
            RepAE2BridgeBlockEntity.setSoftTeardown(false);
        });
        NeoForge.EVENT_BUS.addListener(ServerStoppingEvent.class, event -> {
            // The stopping flag is raised first, then every cable bridge part is disconnected
            // while the server is still running, before the saves that follow.
            RepAE2BridgeBlockEntity.setServerStopping(true);
            CableRepAe2BridgePart.disconnectAllCableBridgesFromNetworks();
        });
        // After the final save the bridges must leave the Replication networks as they are.
        NeoForge.EVENT_BUS.addListener(ServerStoppedEvent.class, event -> RepAE2BridgeBlockEntity.setWorldUnloading(true));
    }

    /**
     * The capabilities the block entities rely on that RepAE2BridgeCapabilities does not cover:
     * AE2 finds grid node hosts through a capability, the foundry offers its slots, FE buffer and
     * matter, and items a replicator delivers to a cable bus go to its bridge part.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Each lambda ignores the context and returns the block entity itself, so each of these
        // five types must itself be an AE2 in-world grid node host.
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, ModBlockEntities.CHAMBER_FRAME_BE.get(), (be, context) -> be);
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, ModBlockEntities.MATTER_ASSEMBLER_BE.get(), (be, context) -> be);
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, ModBlockEntities.MATTER_FOUNDRY_BE.get(), (be, context) -> be);
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, ModBlockEntities.REPLICATION_UNIT_BE.get(), (be, context) -> be);
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, ModBlockEntities.REPAE2BRIDGE_BE.get(), (be, context) -> be);

        // Only the item handler depends on the queried side; the energy buffer and the matter
        // handler below are the same for every side.
        event.registerBlockEntity(Capabilities.Item.BLOCK, ModBlockEntities.MATTER_FOUNDRY_BE.get(), (be, side) -> be.getAutomationItemHandler(side));
        event.registerBlockEntity(Capabilities.Energy.BLOCK, ModBlockEntities.MATTER_FOUNDRY_BE.get(), (be, side) -> be.getFeBuffer());
        event.registerBlockEntity(ReplicationRegistry.Capabilities.MATTER_HANDLER, ModBlockEntities.MATTER_FOUNDRY_BE.get(), (be, side) -> be.getMatterHandler());
        // The bridge's tanks are offered as one matter handler, and a new composite is built on
        // each capability query.
        event.registerBlockEntity(ReplicationRegistry.Capabilities.MATTER_HANDLER, ModBlockEntities.REPAE2BRIDGE_BE.get(), (be, side) -> CompositeMatterHandler.of(be.getTanks()));

        // Registered on AE2's cable bus block, since the bridge part has no block entity of its
        // own. It answers only from above or with no side, and only when BridgeHostLookup finds a
        // bridge part at that position. Every other cable bus gets null.
        event.registerBlock(Capabilities.Item.BLOCK, (level, pos, state, blockEntity, side) ->
                (side == Direction.UP || side == null) && BridgeHostLookup.find(level, pos) instanceof CableRepAe2BridgePart bridge
                        ? bridge.getReplicationItemSink() : null,
                AEBlocks.CABLE_BUS.block());
    }

    private static void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork runs the body on the main thread after the parallel setup stage, so
        // registrations into AE2's shared tables do not race.
        event.enqueueWork(() -> {
            // Both handlers go in, so standard matter cells and the creative cell are each
            // recognised by drives and terminals.
            StorageCells.addCellHandler(MatterCellHandler.INSTANCE);
            StorageCells.addCellHandler(MatterCreativeCellHandler.INSTANCE);
            MatterBehaviors.register();
            // Lets AE2 move ReplicationMatterKey amounts in and out of container items, using the
            // key type registered in the constructor.
            ContainerItemStrategy.register(MatterKeyType.INSTANCE, ReplicationMatterKey.class, new MatterContainerItemStrategy());
            // Both machines count speed cards in their upgrade slots; without this no card fits.
            Upgrades.add(AEItems.SPEED_CARD, ModBlocks.MATTER_ASSEMBLER, 5);
            // 5 is the most speed cards each machine accepts.
            Upgrades.add(AEItems.SPEED_CARD, ModBlocks.MATTER_FOUNDRY, 5);
        });
    }
}
