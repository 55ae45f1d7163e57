// Stand-in for AE2's AEBlocks: the AE2 blocks the mod names.
package appeng.core.definitions;

import appeng.block.AEBaseEntityBlock;
import appeng.block.networking.CableBusBlock;
import appeng.blockentity.crafting.PatternProviderBlockEntity;
import appeng.blockentity.misc.CellWorkbenchBlockEntity;
import appeng.blockentity.storage.DriveBlockEntity;
import java.util.function.BiFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class AEBlocks {
    /**
     * Plain blocks here; AE2 builds both glass variants from its own glass block classes.
     */
    public static final BlockDefinition<Block> QUARTZ_GLASS = block("quartz_glass");
    public static final BlockDefinition<Block> QUARTZ_VIBRANT_GLASS = block("quartz_vibrant_glass");
    public static final BlockDefinition<CableBusBlock> CABLE_BUS =
            new BlockDefinition<>(Identifier.fromNamespaceAndPath("ae2", "cable_bus"), CableBusBlock::new);
    /**
     * All three are plain AEBaseEntityBlock here; AE2 uses DriveBlock, CellWorkbenchBlock and
     * PatternProviderBlock.
     */
    public static final BlockDefinition<AEBaseEntityBlock> DRIVE = entityBlock("drive", DriveBlockEntity::new);
    public static final BlockDefinition<AEBaseEntityBlock> CELL_WORKBENCH = entityBlock("cell_workbench", CellWorkbenchBlockEntity::new);
    public static final BlockDefinition<AEBaseEntityBlock> PATTERN_PROVIDER = entityBlock("pattern_provider", PatternProviderBlockEntity::new);

    private AEBlocks() {
    }

    private static BlockDefinition<AEBaseEntityBlock> entityBlock(String path, BiFunction<BlockPos, BlockState, ? extends BlockEntity> be) {
        return new BlockDefinition<>(Identifier.fromNamespaceAndPath("ae2", path), p -> new AEBaseEntityBlock(p, be));
    }

    private static BlockDefinition<Block> block(String path) {
        return new BlockDefinition<>(Identifier.fromNamespaceAndPath("ae2", path), Block::new);
    }
}
