/*
 * Renders the alloy block's overlay as one of three standalone models, chosen per frame. The
 * constructor loads the green, purple and orange models once. extractRenderState takes the
 * brightest light around the block and asks IrregularPulseProperty.overlayIndex for a phase from
 * the game time and the block position. It then fills the model render state with that model's
 * parts, and submit draws them with the stored light. With no level, the state keeps whatever the
 * default extraction set.
 */
package net.galtatec.repae2bridge.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.BlockAndLightGetter;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.galtatec.repae2bridge.block.entity.FluixingReplicaAlloyBlockEntity;
import net.galtatec.repae2bridge.client.item.IrregularPulseProperty;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;

/**
 * Renders a green, purple or orange overlay model, picked by an irregular pulse per block position.
 */
public class FluixingReplicaAlloyRenderer implements BlockEntityRenderer<FluixingReplicaAlloyBlockEntity, FluixingReplicaAlloyRenderState> {
    public static final Identifier GREEN_ID = Identifier.fromNamespaceAndPath("rep_ae2_bridge", "block/fluixing_replica_alloy_block_overlay_green");
    public static final Identifier PURPLE_ID = Identifier.fromNamespaceAndPath("rep_ae2_bridge", "block/fluixing_replica_alloy_block_overlay_purple");
    public static final Identifier ORANGE_ID = Identifier.fromNamespaceAndPath("rep_ae2_bridge", "block/fluixing_replica_alloy_block_overlay_orange");

    /**
     * These keys find the standalone models by the identifier strings. The constructor needs all
     * three to be present.
     */
    public static final StandaloneModelKey<BlockStateModel> GREEN = new StandaloneModelKey<>(GREEN_ID::toString);
    public static final StandaloneModelKey<BlockStateModel> PURPLE = new StandaloneModelKey<>(PURPLE_ID::toString);
    public static final StandaloneModelKey<BlockStateModel> ORANGE = new StandaloneModelKey<>(ORANGE_ID::toString);

    private final BlockStateModel greenModel;
    private final BlockStateModel purpleModel;
    private final BlockStateModel orangeModel;

    public FluixingReplicaAlloyRenderer(BlockEntityRendererProvider.Context context) {
        var models = Minecraft.getInstance().getModelManager();
        // requireNonNull makes construction throw at once if the model manager has no model for a
        // key, instead of failing later during rendering.
        this.greenModel = Objects.requireNonNull(models.getStandaloneModel(GREEN));
        this.purpleModel = Objects.requireNonNull(models.getStandaloneModel(PURPLE));
        this.orangeModel = Objects.requireNonNull(models.getStandaloneModel(ORANGE));
    }

    @Override
    public FluixingReplicaAlloyRenderState createRenderState() {
        return new FluixingReplicaAlloyRenderState();
    }

    @Override
    public void extractRenderState(
            FluixingReplicaAlloyBlockEntity blockEntity,
            FluixingReplicaAlloyRenderState renderState,
            float partialTicks,
            Vec3 cameraPos,
            @Nullable ModelFeatureRenderer.CrumblingOverlay breakProgress
    ) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, renderState, partialTicks, cameraPos, breakProgress);

        if (blockEntity.getLevel() == null) {
            return;
        }

        // The light comes from the brightest of the six neighbours rather than from the block's
        // own position.
        renderState.lightCoords = neighborLight(blockEntity.getLevel(), blockEntity.getBlockPos());
        // The seed is the low 32 bits of the packed position. Each position keeps its own fixed
        // sequence, and neighbouring blocks pulse out of step.
        int phase = IrregularPulseProperty.overlayIndex(blockEntity.getLevel().getGameTime(), (int) blockEntity.getBlockPos().asLong());
        // Phase 1 shows purple and phase 2 orange. Phase 0, or any other value, falls back to
        // green.
        BlockStateModel model = switch (phase) {
            case 1 -> purpleModel;
            case 2 -> orangeModel;
            default -> greenModel;
        };

        // Material flag 1
        var parts = renderState.modelRenderState.setupModel(new Matrix4f(), model.hasMaterialFlag(1));
        // The fixed seed 42 makes the part selection the same on every frame, so models with
        // random variants do not flicker.
        model.collectParts(renderState.modelRenderState.scratchRandomSource(42L), parts);
    }

    @Override
    public void submit(FluixingReplicaAlloyRenderState renderState, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState cameraState) {
        renderState.modelRenderState.submit(poseStack, collector, renderState.lightCoords, OverlayTexture.NO_OVERLAY, 0);
    }

    /** Brightest block and sky light among the six neighbours. */
    static int neighborLight(BlockAndLightGetter level, BlockPos pos) {
        // Block light and sky light are maxed separately. For example, neighbours at block 12/sky
        // 0 and block 3/sky 15 pack to block 12 with sky 15.
        int block = 0;
        int sky = 0;
        for (var direction : Direction.values()) {
            int packed = LevelRenderer.getLightCoords(level, pos.relative(direction));
            block = Math.max(block, LightCoordsUtil.block(packed));
            sky = Math.max(sky, LightCoordsUtil.sky(packed));
        }
        return LightCoordsUtil.pack(block, sky);
    }
}
