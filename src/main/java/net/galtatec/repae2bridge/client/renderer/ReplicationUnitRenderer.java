/*
 * Draws a shader-textured box over the interior of a formed, powered chamber, with the texture
 * chosen by the chamber's operating mode. Each frame, extractRenderState reads the formed and
 * powered flags, the mode blend and its two textures. Only on the chamber's leader unit does it
 * also store the box corners relative to this block. submit then picks one texture and emits six
 * quads through texturedBox, texturedQuad and texturedVertex. The chamber box comes from the block
 * entity's cached box, or from a structure search when none is cached. The same box also widens
 * the culling bounds so the large hull is not clipped.
 */
package net.galtatec.repae2bridge.client.renderer;

import com.buuz135.replication.client.render.shader.ReplicationRenderTypes;
import com.buuz135.replication.client.render.shader.ShaderTexture;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.galtatec.repae2bridge.block.chamber.ChamberAe2Display;
import net.galtatec.repae2bridge.block.chamber.ChamberStructure;
import net.galtatec.repae2bridge.block.custom.ReplicationUnitBlock;
import net.galtatec.repae2bridge.block.entity.ReplicationUnitBlockEntity;

import org.jetbrains.annotations.Nullable;

public class ReplicationUnitRenderer implements BlockEntityRenderer<ReplicationUnitBlockEntity, ReplicationUnitRenderState> {
    private static final Identifier SHADER_IDLE = Identifier.fromNamespaceAndPath(
            "rep_ae2_bridge", "textures/block/chamber_shader_idle.png");
    private static final Identifier SHADER_RUNNING = Identifier.fromNamespaceAndPath(
            "rep_ae2_bridge", "textures/block/chamber_shader_running.png");
    private static final Identifier SHADER_ANOMALY = Identifier.fromNamespaceAndPath(
            "rep_ae2_bridge", "textures/block/chamber_shader_anomaly.png");

    // How far the shader box extends beyond the chamber interior on each side.
    private static final float OUTER_PAD = 0.2f;

    /**
     * Nothing is taken from the context; all per-frame data travels through the render state.
     */
    public ReplicationUnitRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public AABB getRenderBoundingBox(ReplicationUnitBlockEntity blockEntity) {
        ChamberStructure.FormedBox box = resolveBox(blockEntity);
        if (box != null) {
            // Covers the whole chamber plus half a block on each side, so the hull padded by
            // OUTER_PAD stays inside the cull box. Without a box, the default bounds apply.
            return AABB.encapsulatingFullBlocks(box.min(), box.max()).inflate(0.5D);
        }
        return BlockEntityRenderer.super.getRenderBoundingBox(blockEntity);
    }

    @Override
    public ReplicationUnitRenderState createRenderState() {
        return new ReplicationUnitRenderState();
    }

    @Override
    public void extractRenderState(ReplicationUnitBlockEntity blockEntity, ReplicationUnitRenderState renderState,
                                   float partialTick, Vec3 cameraPos,
                                   @Nullable ModelFeatureRenderer.CrumblingOverlay breakProgress) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, renderState, partialTick, cameraPos, breakProgress);
        // Cleared before any early return, so each return below leaves the hull undrawn and submit
        // emits nothing.
        renderState.drawHull = false;
        BlockState state = blockEntity.getBlockState();
        // A missing property counts as false, so a state lacking FORMED or POWERED never draws.
        boolean formed = state.hasProperty(ReplicationUnitBlock.FORMED)
                && state.getValue(ReplicationUnitBlock.FORMED);
        boolean powered = state.hasProperty(ReplicationUnitBlock.POWERED)
                && state.getValue(ReplicationUnitBlock.POWERED);
        if (!formed || !powered || blockEntity.getLevel() == null) {
            return;
        }

        // While a mode change is blending, show the old texture for the first half
        // and the new one for the second half.
        blockEntity.updateClientModeBlend(partialTick);
        renderState.modeBlend = blockEntity.getClientModeBlend();
        renderState.hullTexFrom = modeShader(blockEntity.getClientModeFrom());
        renderState.hullTexTo = modeShader(blockEntity.getClientModeTo());

        ChamberStructure.FormedBox box = resolveBox(blockEntity);
        if (box == null) {
            return;
        }
        // Only the leader unit of the chamber draws the shared shader box.
        BlockPos leader = ChamberAe2Display.findLeaderUnit(blockEntity.getLevel(), box);
        // A null leader does not stop drawing, so when no leader is found, each unit reaching this
        // point draws its own box.
        if (leader != null && !leader.equals(blockEntity.getBlockPos())) {
            return;
        }

        // Shrinks the outer box by one block per side to get the interior. For example, min
        // (0,0,0) and max (4,4,4) give start (1,1,1) and end (3,3,3).
        BlockPos start = box.min().offset(1, 1, 1);
        BlockPos end = box.max().offset(-1, -1, -1);
        // If any axis has no interior, the hull collapses to the single block just inside the min
        // corner. For example, min (0,0,0) and max (1,3,3) give end (0,2,2), so start and end both
        // become (1,1,1).
        if (start.getX() > end.getX() || start.getY() > end.getY() || start.getZ() > end.getZ()) {
            start = box.min().offset(1, 1, 1);
            end = start;
        }

        BlockPos origin = blockEntity.getBlockPos();
        // Corners are made relative to this block, because block entity geometry is drawn from the
        // block's own position. The max side adds 1 to reach the far face of the end block. With
        // origin (0,0,0) and interior 1..3, each axis spans 0.8 to 4.2.
        float minX = (start.getX() - origin.getX()) - OUTER_PAD;
        float minY = (start.getY() - origin.getY()) - OUTER_PAD;
        float minZ = (start.getZ() - origin.getZ()) - OUTER_PAD;
        float maxX = (end.getX() - origin.getX()) + 1f + OUTER_PAD;
        float maxY = (end.getY() - origin.getY()) + 1f + OUTER_PAD;
        float maxZ = (end.getZ() - origin.getZ()) + 1f + OUTER_PAD;

        renderState.relMinX = minX;
        renderState.relMinY = minY;
        renderState.relMinZ = minZ;
        renderState.relMaxX = maxX;
        renderState.relMaxY = maxY;
        renderState.relMaxZ = maxZ;
        // ARGB with alpha 0xCC (204 of 255) and white RGB, so the texture colours are not tinted.
        renderState.fillColor = 0xCCFFFFFF;
        renderState.drawHull = true;
    }

    @Override
    public void submit(ReplicationUnitRenderState renderState, PoseStack poseStack, SubmitNodeCollector collector,
                       CameraRenderState cameraState) {
        float blend = renderState.modeBlend;
        Identifier fromShader = renderState.hullTexFrom;
        Identifier toShader = renderState.hullTexTo;
        Identifier texture;
        // The target texture is used outright once blend reaches 0.999, or when there is no old
        // texture or both textures match. Otherwise the swap happens at the halfway mark: blend
        // 0.3 shows the old mode and 0.6 shows the new one.
        if (blend >= 0.999f || fromShader == null || fromShader.equals(toShader)) {
            texture = toShader;
        } else {
            texture = blend < 0.5f ? fromShader : toShader;
        }
        // Checked after choosing the texture, so a null texture also stops drawing.
        if (texture == null || !renderState.drawHull) {
            return;
        }

        AABB overlayBox = new AABB(renderState.relMinX, renderState.relMinY, renderState.relMinZ,
                renderState.relMaxX, renderState.relMaxY, renderState.relMaxZ);
        // Uses the Replication mod's matter_pipe render type, with the chosen mode texture bound
        // as its shader texture.
        RenderType renderType = ReplicationRenderTypes.getRenderType("matter_pipe")
                .using(List.of(new ShaderTexture(texture)));
        // Colour and light are copied into locals so the geometry lambda captures plain values
        // rather than the render state.
        int color = renderState.fillColor;
        int packedLight = renderState.lightCoords;
        poseStack.pushPose();

        collector.submitCustomGeometry(poseStack, renderType,
                (pose, consumer) -> texturedBox(pose, consumer, overlayBox, color, packedLight));
        poseStack.popPose();
    }

    @Nullable
    private static ChamberStructure.FormedBox resolveBox(ReplicationUnitBlockEntity blockEntity) {
        // Prefers the box the block entity already holds and falls back to searching the level
        // around this position. Returns null when neither yields a chamber.
        ChamberStructure.FormedBox box = blockEntity.getLastBox();
        if (box == null && blockEntity.getLevel() != null) {
            box = ChamberStructure.findAround(blockEntity.getLevel(), blockEntity.getBlockPos());
        }
        return box;
    }

    /**
     * Texture per operating mode: 1 running, 2 anomaly, anything else idle.
     */
    private static Identifier modeShader(int mode) {
        return switch (mode) {
            case 1 -> SHADER_RUNNING;
            case 2 -> SHADER_ANOMALY;
            default -> SHADER_IDLE;
        };
    }

    private static void texturedBox(PoseStack.Pose pose, VertexConsumer consumer, AABB box, int color,
                                    int packedLight) {
        // The box's double coordinates are narrowed to float once, since vertex positions take
        // floats.
        float minX = (float) box.minX;
        float maxX = (float) box.maxX;
        float minY = (float) box.minY;
        float maxY = (float) box.maxY;
        float minZ = (float) box.minZ;
        float maxZ = (float) box.maxZ;

        // Emits one quad per face with an axis-aligned normal, in the order -Z, +Z, -Y, +Y, -X,
        // +X.
        texturedQuad(pose, consumer, color, packedLight, minX, minY, minZ, minX, maxY, minZ, maxX, maxY, minZ, maxX, minY, minZ, 0f, 0f, -1f);
        texturedQuad(pose, consumer, color, packedLight, minX, minY, maxZ, maxX, minY, maxZ, maxX, maxY, maxZ, minX, maxY, maxZ, 0f, 0f, 1f);
        texturedQuad(pose, consumer, color, packedLight, minX, minY, minZ, maxX, minY, minZ, maxX, minY, maxZ, minX, minY, maxZ, 0f, -1f, 0f);
        texturedQuad(pose, consumer, color, packedLight, minX, maxY, minZ, minX, maxY, maxZ, maxX, maxY, maxZ, maxX, maxY, minZ, 0f, 1f, 0f);
        texturedQuad(pose, consumer, color, packedLight, minX, minY, minZ, minX, minY, maxZ, minX, maxY, maxZ, minX, maxY, minZ, -1f, 0f, 0f);
        texturedQuad(pose, consumer, color, packedLight, maxX, minY, minZ, maxX, maxY, minZ, maxX, maxY, maxZ, maxX, minY, maxZ, 1f, 0f, 0f);
    }

    private static void texturedQuad(PoseStack.Pose pose, VertexConsumer consumer, int color, int packedLight,
                                     float x1, float y1, float z1,
                                     float x2, float y2, float z2,
                                     float x3, float y3, float z3,
                                     float x4, float y4, float z4,
                                     float nx, float ny, float nz) {
        // Each quad maps the whole texture once, with UV (0,1), (0,0), (1,0), (1,1) in vertex
        // order. The texture therefore stretches across each face whatever its size.
        texturedVertex(pose, consumer, color, packedLight, x1, y1, z1, 0f, 1f, nx, ny, nz);
        texturedVertex(pose, consumer, color, packedLight, x2, y2, z2, 0f, 0f, nx, ny, nz);
        texturedVertex(pose, consumer, color, packedLight, x3, y3, z3, 1f, 0f, nx, ny, nz);
        texturedVertex(pose, consumer, color, packedLight, x4, y4, z4, 1f, 1f, nx, ny, nz);
    }

    private static void texturedVertex(PoseStack.Pose pose, VertexConsumer consumer, int color, int packedLight,
                                       float x, float y, float z, float u, float v, float nx, float ny, float nz) {
        // All four vertices of a quad share its colour, light and normal; only position and UV
        // vary.
        consumer.addVertex(pose.pose(), x, y, z)
                .setColor(color)
                .setUv(u, v)
                .setOverlay(0)
                .setLight(packedLight)
                .setNormal(pose, nx, ny, nz);
    }
}
