// Stand-in for Minecraft's BlockModelRenderState: the model parts to draw this frame (drawing is a no-op).
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.util.RandomSource;

import org.joml.Matrix4f;

public class BlockModelRenderState {
    public final List<BlockStateModelPart> parts = new ArrayList<>();
    private final RandomSource random = RandomSource.create(0L);

    /** Clears the parts and returns the list to fill. */
    public List<BlockStateModelPart> setupModel(Matrix4f pose, boolean translucent) {
        parts.clear();
        return parts;
    }

    public RandomSource scratchRandomSource(long seed) {
        random.setSeed(seed);
        return random;
    }

    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords, int overlayCoords, int outlineColor) {
    }
}
