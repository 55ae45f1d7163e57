/*
 * Registers the mod's six block entity types in one deferred register under the "rep_ae2_bridge"
 * namespace. Each holder's supplier builds its type from a block entity constructor and the single
 * block that may carry it, and runs only after register has attached the register to the mod event
 * bus and the registry event fires. Block entities read their type back from these holders:
 * RepAE2BridgeBlockEntity's constructor calls REPAE2BRIDGE_BE.get().
 */
package net.galtatec.repae2bridge.block.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.galtatec.repae2bridge.block.ModBlocks;

public class ModBlockEntities {
    /**
     * The name passed to each register call below becomes the path of that type's id in this
     * namespace, so renaming one changes the id saved with its block entities.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "rep_ae2_bridge");

    /**
     * Each type is valid on its one block. The suppliers read the block holders, so the blocks
     * must be registered first.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RepAE2BridgeBlockEntity>> REPAE2BRIDGE_BE =
            BLOCK_ENTITIES.register("rep_ae2_bridge_be",
                    () -> new BlockEntityType<>(RepAE2BridgeBlockEntity::new, ModBlocks.REPAE2BRIDGE.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MatterAssemblerBlockEntity>> MATTER_ASSEMBLER_BE =
            BLOCK_ENTITIES.register("matter_assembler_be",
                    () -> new BlockEntityType<>(MatterAssemblerBlockEntity::new, ModBlocks.MATTER_ASSEMBLER.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<MatterFoundryBlockEntity>> MATTER_FOUNDRY_BE =
            BLOCK_ENTITIES.register("matter_foundry_be",
                    () -> new BlockEntityType<>(MatterFoundryBlockEntity::new, ModBlocks.MATTER_FOUNDRY.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ReplicationUnitBlockEntity>> REPLICATION_UNIT_BE =
            BLOCK_ENTITIES.register("replication_unit_be",
                    () -> new BlockEntityType<>(ReplicationUnitBlockEntity::new, ModBlocks.REPLICATION_UNIT.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<ChamberFrameBlockEntity>> CHAMBER_FRAME_BE =
            BLOCK_ENTITIES.register("chamber_frame_be",
                    () -> new BlockEntityType<>(ChamberFrameBlockEntity::new, ModBlocks.CHAMBER_FRAME.get()));

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<FluixingReplicaAlloyBlockEntity>> FLUIXING_REPLICA_ALLOY_BLOCK_BE =
            BLOCK_ENTITIES.register("fluixing_replica_alloy_block_be",
                    () -> new BlockEntityType<>(FluixingReplicaAlloyBlockEntity::new, ModBlocks.FLUIXING_REPLICA_ALLOY_BLOCK.get()));

    /**
     * Call once, on the mod event bus, during mod construction. Until the registry event has bound
     * the holders, get on any of them fails, so no block entity can be built before then.
     */
    public static void register(IEventBus eventBus) {
        BLOCK_ENTITIES.register(eventBus);
    }
}
