// Stand-in for Minecraft's BlockEntityRenderer: extracts a block entity's render state, then submits it for drawing.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public interface BlockEntityRenderer<T extends BlockEntity, S extends BlockEntityRenderState> {
    S createRenderState();

    /** Sets the base fields: position, state, type, light and break progress. */
    default void extractRenderState(T blockEntity, S renderState, float partialTicks, Vec3 cameraPos,
                                    @Nullable ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        renderState.blockPos = blockEntity.getBlockPos();
        renderState.blockState = blockEntity.getBlockState();
        renderState.blockEntityType = blockEntity.getType();
        // The light comes from the stub LevelRenderer, which ignores the world and always packs
        // sky light 15 with block light 0, whereas Minecraft reads the level's light engine.
        renderState.lightCoords = blockEntity.getLevel() != null
                ? LevelRenderer.getLightCoords(blockEntity.getLevel(), blockEntity.getBlockPos()) : 0;
        renderState.breakProgress = breakProgress;
    }

    void submit(S renderState, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState);

    default AABB getRenderBoundingBox(T blockEntity) {
        return new AABB(blockEntity.getBlockPos());
    }
}
