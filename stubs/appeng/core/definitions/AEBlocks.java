// Stand-in for AE2's AEBlocks: the AE2 blocks the mod names.
package appeng.core.definitions;

import appeng.block.networking.CableBusBlock;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class AEBlocks {
    public static final BlockDefinition<Block> QUARTZ_GLASS = block("quartz_glass");
    public static final BlockDefinition<Block> QUARTZ_VIBRANT_GLASS = block("quartz_vibrant_glass");
    public static final BlockDefinition<CableBusBlock> CABLE_BUS =
            new BlockDefinition<>(Identifier.fromNamespaceAndPath("ae2", "cable_bus"), CableBusBlock::new);

    private AEBlocks() {
    }

    private static BlockDefinition<Block> block(String path) {
        return new BlockDefinition<>(Identifier.fromNamespaceAndPath("ae2", path), Block::new);
    }
}
