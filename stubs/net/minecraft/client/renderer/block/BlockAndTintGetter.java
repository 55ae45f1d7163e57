// Stand-in for Minecraft's BlockAndTintGetter: the world as block models see it, with NeoForge's model data.
package net.minecraft.client.renderer.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndLightGetter;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.model.data.ModelData;

public interface BlockAndTintGetter extends BlockAndLightGetter {
    /** The model data of the block entity at the position, or EMPTY. */
    default ModelData getModelData(BlockPos pos) {
        BlockEntity be = getBlockEntity(pos);
        return be != null ? be.getModelData() : ModelData.EMPTY;
    }
}
