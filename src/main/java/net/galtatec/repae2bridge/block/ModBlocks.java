package net.galtatec.repae2bridge.block;

import java.util.function.Function;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.galtatec.repae2bridge.block.custom.ChamberFrameBlock;
import net.galtatec.repae2bridge.block.custom.FluixingReplicaAlloyBlock;
import net.galtatec.repae2bridge.block.custom.MatterAssemblerBlock;
import net.galtatec.repae2bridge.block.custom.MatterFoundryBlock;
import net.galtatec.repae2bridge.block.custom.RepAE2BridgeBlock;
import net.galtatec.repae2bridge.block.custom.ReplicationUnitBlock;
import net.galtatec.repae2bridge.item.ModItems;

public class ModBlocks {
    /**
     * Every name registered here becomes a block id under this namespace, and a block item with
     * the same id is registered in ModItems.ITEMS.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("rep_ae2_bridge");

    public static final DeferredBlock<RepAE2BridgeBlock> REPAE2BRIDGE = registerBlock("rep_ae2_bridge",
            RepAE2BridgeBlock::new, BlockBehaviour.Properties.of().strength(2.2f, 11.0f));

    // Machines
    public static final DeferredBlock<MatterAssemblerBlock> MATTER_ASSEMBLER = registerBlock("matter_assembler",
            MatterAssemblerBlock::new, BlockBehaviour.Properties.of().strength(2.2f, 11.0f).noOcclusion());
    public static final DeferredBlock<MatterFoundryBlock> MATTER_FOUNDRY = registerBlock("matter_foundry",
            MatterFoundryBlock::new, BlockBehaviour.Properties.of().strength(2.2f, 11.0f));

    // Matter Assembling Chamber: units inside a box of frames and AE2 quartz glass
    public static final DeferredBlock<ReplicationUnitBlock> REPLICATION_UNIT = registerBlock("replication_unit",
            ReplicationUnitBlock::new, BlockBehaviour.Properties.of().strength(2.2f, 11.0f).noOcclusion());
    public static final DeferredBlock<ChamberFrameBlock> CHAMBER_FRAME = registerBlock("chamber_frame",
            ChamberFrameBlock::new, BlockBehaviour.Properties.of().strength(2.2f, 11.0f));

    public static final DeferredBlock<FluixingReplicaAlloyBlock> FLUIXING_REPLICA_ALLOY_BLOCK = registerBlock(
            "fluixing_replica_alloy_block", FluixingReplicaAlloyBlock::new, BlockBehaviour.Properties.of().strength(5.0f, 6.0f));

    /**
     * Registers the block and its plain block item together, so no block is left without an item.
     */
    private static <B extends Block> DeferredBlock<B> registerBlock(String name, Function<BlockBehaviour.Properties, B> factory,
                                                                    BlockBehaviour.Properties properties) {
        DeferredBlock<B> block = BLOCKS.registerBlock(name, factory, properties);
        ModItems.ITEMS.registerSimpleBlockItem(block);
        return block;
    }

    /**
     * This must be given the mod event bus, before ModItems registers, so the block items are in
     * the item register in time.
     */
    public static void register(IEventBus eventBus) {
        BLOCKS.register(eventBus);
    }
}
