/*
 * Renders the assembler's crafting stack spinning inside the block while it works.
 * extractRenderState first resets the reused state. It then fills progress, spin and the item
 * model only when the assembler is working, the stack is not empty and a level exists. submit
 * draws nothing unless hasItem is set, and it grows and raises the item as progress rises.
 */
package net.galtatec.repae2bridge.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.phys.Vec3;
import net.galtatec.repae2bridge.block.entity.MatterAssemblerBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Renders the item currently being crafted, spinning inside the assembler.
 */
public class MatterAssemblerRenderer
        implements BlockEntityRenderer<MatterAssemblerBlockEntity, MatterAssemblerRenderState> {
    private static final float BOB_AMOUNT = 0.12F;

    private final ItemModelResolver itemModelResolver;

    public MatterAssemblerRenderer(BlockEntityRendererProvider.Context context) {
        this.itemModelResolver = context.itemModelResolver();
    }

    @Override
    public MatterAssemblerRenderState createRenderState() {
        return new MatterAssemblerRenderState();
    }

    @Override
    public void extractRenderState(
            MatterAssemblerBlockEntity blockEntity,
            MatterAssemblerRenderState renderState,
            float partialTicks,
            Vec3 cameraPos,
            @Nullable ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, renderState, partialTicks, cameraPos, breakProgress);
        // The reset comes first so that after the early return below, nothing from a previous
        // frame is drawn.
        renderState.item.clear();
        renderState.hasItem = false;
        renderState.spin = 0F;
        renderState.progress = 0F;

        if (!blockEntity.isWorking() || blockEntity.getCraftingStack().isEmpty() || blockEntity.getLevel() == null) {
            return;
        }

        // max is at least 1, so a zero maximum cannot cause a division by zero. partialTicks
        // smooths between ticks: progress 50, partial 0.5 and max 100 give 0.505, clamped to the
        // range 0 to 1.
        int max = Math.max(1, blockEntity.getEffectiveMaxProgress());
        renderState.progress = Mth.clamp((blockEntity.getProgress() + partialTicks) / max, 0F, 1F);
        renderState.hasItem = true;
        // spin is an angle in degrees that keeps growing with game time times the animation speed.
        // The rotation accepts any angle, so it is never wrapped.
        renderState.spin = (blockEntity.getLevel().getGameTime() + partialTicks)
                * blockEntity.getAnimationSpeed();

        // The stack is shown in the FIXED display context, seeded by the same truncated position
        // value the alloy renderer uses.
        itemModelResolver.updateForTopItem(
                renderState.item,
                blockEntity.getCraftingStack(),
                ItemDisplayContext.FIXED,
                blockEntity.getLevel(),
                null,
                (int) blockEntity.getBlockPos().asLong());
    }

    @Override
    public void submit(
            MatterAssemblerRenderState renderState,
            PoseStack poseStack,
            SubmitNodeCollector collector,
            CameraRenderState cameraState) {
        if (!renderState.hasItem) {
            return;
        }

        float p = renderState.progress;
        // The scale runs from 0.35 at the start to 0.60 at completion. The bob runs from 0 to
        // 0.12, lifting the centre from y 0.38 to 0.50.
        float scale = 0.35F + 0.25F * p;
        float bob = BOB_AMOUNT * p;

        // The push and pop keep this translate, rotate and scale confined to the item.
        poseStack.pushPose();
        poseStack.translate(0.5D, 0.38D + bob, 0.5D);
        poseStack.mulPose(Axis.YP.rotationDegrees(renderState.spin));
        poseStack.scale(scale, scale, scale);

        renderState.item.submit(poseStack, collector, renderState.lightCoords, OverlayTexture.NO_OVERLAY, 0);
        poseStack.popPose();
    }
}
