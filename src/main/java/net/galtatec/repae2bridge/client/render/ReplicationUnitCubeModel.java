/*
 * Builds the block-state model for the replication unit: a framed cube whose frame pieces drop
 * away toward connected neighbours and whose inner core stretches to meet them. Unbaked.bake
 * passes the material baker to the private constructor, which resolves the eight sprites once and
 * caches their combined material flags. On each render request collectParts reads the connection
 * set from the model data at the block's position. It then builds ring and core quads separately
 * for each of the six directions and files them as culled faces of one quad collection. The core's
 * top layer is an emissive overlay chosen from the MODE block-state property.
 */
package net.galtatec.repae2bridge.client.render;

import appeng.blockentity.crafting.CraftingCubeModelData;
import appeng.client.render.CubeBuilder;
import appeng.client.render.MaterialUtil;
import appeng.core.AppEng;
import appeng.util.Platform;

import com.mojang.serialization.MapCodec;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelDebugName;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.SimpleModelWrapper;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.geometry.QuadCollection;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.client.resources.model.sprite.MaterialBaker;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.DynamicBlockStateModel;
import net.neoforged.neoforge.client.model.block.CustomUnbakedBlockStateModel;
import net.neoforged.neoforge.model.data.ModelData;
import net.galtatec.repae2bridge.block.custom.ReplicationUnitBlock;

/**
 * Baked block face model for {@link ReplicationUnitBlock}: parity with
 * {@code CraftingCubeModel} ring plus an inner {@code light_base} core that always
 * shows a fixed {@code replication_unit_base} emanator and a state overlay
 * ({@code replication_unit_idle} / {@code _running} / {@code _anomaly}).
 */
@SuppressWarnings({"deprecation", "removal"})
public final class ReplicationUnitCubeModel implements DynamicBlockStateModel, ModelDebugName {

    // The first four sprites resolve under AE2's block/crafting folder through ae2, and the other
    // four under this mod's block folder through ours.
    private static final Material RING_CORNER = ae2("ring_corner");
    private static final Material RING_SIDE_HOR = ae2("ring_side_hor");
    private static final Material RING_SIDE_VER = ae2("ring_side_ver");
    private static final Material INNER_BASE = ae2("light_base");
    private static final Material FIXED_OVERLAY = ours("replication_unit_base");
    private static final Material IDLE_OVERLAY = ours("replication_unit_idle");
    private static final Material RUNNING_OVERLAY = ours("replication_unit_running");
    private static final Material ANOMALY_OVERLAY = ours("replication_unit_anomaly");

    // Baked sprites resolved once in the constructor; every quad built in collectParts points at
    // one of these.
    private final Material.Baked ringCorner;
    private final Material.Baked ringHor;
    private final Material.Baked ringVer;
    private final Material.Baked innerBase;
    private final Material.Baked fixedOverlay;
    private final Material.Baked idleOverlay;
    private final Material.Baked runningOverlay;
    private final Material.Baked anomalyOverlay;
    // Combined flags of all eight sprites, computed once and reported unchanged by materialFlags()
    // for the whole model.
    private final int materialFlags;

    // Each lookup passes this model as the ModelDebugName that goes with the request.
    private ReplicationUnitCubeModel(MaterialBaker baker) {
        ringCorner = baker.get(RING_CORNER, this);
        ringHor = baker.get(RING_SIDE_HOR, this);
        ringVer = baker.get(RING_SIDE_VER, this);
        innerBase = baker.get(INNER_BASE, this);
        fixedOverlay = baker.get(FIXED_OVERLAY, this);
        idleOverlay = baker.get(IDLE_OVERLAY, this);
        runningOverlay = baker.get(RUNNING_OVERLAY, this);
        anomalyOverlay = baker.get(ANOMALY_OVERLAY, this);
        materialFlags = MaterialUtil.getMaterialFlags(ringCorner, ringHor, ringVer,
                innerBase, fixedOverlay, idleOverlay, runningOverlay, anomalyOverlay);
    }

    @Override
    public void collectParts(BlockAndTintGetter level, BlockPos pos, BlockState state, RandomSource random,
            List<BlockStateModelPart> parts) {
        // When the model data has no connections entry, getConnections returns an empty set, so
        // the cube renders fully framed on its own.
        var modelData = level.getModelData(pos);
        var connections = getConnections(modelData);

        var quadCollection = new QuadCollection.Builder();

        // Each side is built on its own so its quads are culled against that side.
        for (var cullFace : Direction.values()) {
            // Each quad this builder emits is filed under cullFace, so the renderer can drop it
            // when that side of the block is hidden.
            var builder = new CubeBuilder(quad -> quadCollection.addCulledFace(cullFace, quad));
            // Limiting drawn faces to cullFace means each addCube below emits only the quad facing
            // that way, so the six passes together cover each face once.
            builder.setDrawFaces(EnumSet.of(cullFace));
            addRing(builder, cullFace, connections);

            // Inner core reaches the block edge towards connected neighbours and along the drawn side's axis.
            float x2 = connections.contains(Direction.EAST) ? 16.0F : 13.01F;
            // Unconnected sides stop at 2.99 and 13.01, so the core overlaps the ring's inner
            // edges at 3 and 13 by 0.01; with no connections and cullFace NORTH, the core spans x
            // and y 2.99–13.01 before the switch below widens z.
            float x1 = connections.contains(Direction.WEST) ? 0.0F : 2.99F;
            float y2 = connections.contains(Direction.UP) ? 16.0F : 13.01F;
            float y1 = connections.contains(Direction.DOWN) ? 0.0F : 2.99F;
            float z2 = connections.contains(Direction.SOUTH) ? 16.0F : 13.01F;
            float z1 = connections.contains(Direction.NORTH) ? 0.0F : 2.99F;

            // Along the drawn side's own axis the core spans the full 0–16, so the one face quad
            // it emits lies flush on the block surface.
            switch (cullFace) {
                case DOWN, UP -> {
                    y1 = 0.0F;
                    y2 = 16.0F;
                }
                case NORTH, SOUTH -> {
                    z1 = 0.0F;
                    z2 = 16.0F;
                }
                case WEST, EAST -> {
                    x1 = 0.0F;
                    x2 = 16.0F;
                }
            }

            addInnerCube(state, builder, x1, y1, z1, x2, y2, z2);
        }

        parts.add(new SimpleModelWrapper(quadCollection.build(), false, ringCorner));
    }

    // Inner core: light_base + fixed emanator + state overlay (mode from blockstate).
    private void addInnerCube(BlockState state, CubeBuilder builder, float x1, float y1, float z1, float x2,
            float y2, float z2) {
        // Three cubes with identical bounds are layered in order: base, fixed emanator, then mode
        // overlay.
        builder.setTexture(innerBase);
        builder.addCube(x1, y1, z1, x2, y2, z2);

        builder.setTexture(fixedOverlay);
        builder.addCube(x1, y1, z1, x2, y2, z2);

        // Only the mode overlay is marked emissive, and the flag is cleared straight after so the
        // builder returns to its default.
        builder.setEmissiveMaterial(true);
        builder.setTexture(modeOverlay(state));
        builder.addCube(x1, y1, z1, x2, y2, z2);
        builder.setEmissiveMaterial(false);
    }

    private Material.Baked modeOverlay(BlockState state) {
        // A state without MODE counts as mode 0; 1 maps to running, 2 to anomaly, and any other
        // value, including 0, to idle.
        int mode = state.hasProperty(ReplicationUnitBlock.MODE)
                ? state.getValue(ReplicationUnitBlock.MODE)
                : 0;
        return switch (mode) {
            case 1 -> runningOverlay;
            case 2 -> anomalyOverlay;
            default -> idleOverlay;
        };
    }

    // Adds the frame for one side: first the eight corner caps, then up to four edge bars on the
    // face, one for each direction that is not the side or its opposite.
    private void addRing(CubeBuilder builder, Direction side, EnumSet<Direction> connections) {
        builder.setTexture(ringCorner);
        addCornerCap(builder, connections, side, Direction.UP, Direction.EAST, Direction.NORTH);
        addCornerCap(builder, connections, side, Direction.UP, Direction.EAST, Direction.SOUTH);
        addCornerCap(builder, connections, side, Direction.UP, Direction.WEST, Direction.NORTH);
        addCornerCap(builder, connections, side, Direction.UP, Direction.WEST, Direction.SOUTH);
        addCornerCap(builder, connections, side, Direction.DOWN, Direction.EAST, Direction.NORTH);
        addCornerCap(builder, connections, side, Direction.DOWN, Direction.EAST, Direction.SOUTH);
        addCornerCap(builder, connections, side, Direction.DOWN, Direction.WEST, Direction.NORTH);
        addCornerCap(builder, connections, side, Direction.DOWN, Direction.WEST, Direction.SOUTH);

        for (var edge : Direction.values()) {
            if (edge == side || edge == side.getOpposite()) {
                continue;
            }

            // East/west bars on any side, and north/south bars on the vertical sides, take the
            // vertical sprite; the remaining bars (up/down edges on vertical sides, north/south
            // edges on top and bottom) take the horizontal one.
            if (side.getAxis() != Direction.Axis.Y
                    && (edge == Direction.NORTH || edge == Direction.EAST || edge == Direction.WEST || edge == Direction.SOUTH)) {
                builder.setTexture(ringVer);
            } else if (side.getAxis() == Direction.Axis.Y && (edge == Direction.EAST || edge == Direction.WEST)) {
                builder.setTexture(ringVer);
            } else {
                builder.setTexture(ringHor);
            }

            // A connected edge gets no bar, which leaves that edge open toward the neighbour.
            if (!connections.contains(edge)) {
                float x1 = 0.0F;
                float y1 = 0.0F;
                float z1 = 0.0F;
                float x2 = 16.0F;
                float y2 = 16.0F;
                float z2 = 16.0F;

                // Confines the bar to the 3-unit slab against its edge, keeping the full 0–16 on
                // the other axes for now.
                switch (edge) {
                    case DOWN -> {
                        y1 = 0.0F;
                        y2 = 3.0F;
                    }
                    case UP -> {
                        y1 = 13.0F;
                        y2 = 16.0F;
                    }
                    case NORTH -> {
                        z1 = 0.0F;
                        z2 = 3.0F;
                    }
                    case SOUTH -> {
                        z1 = 13.0F;
                        z2 = 16.0F;
                    }
                    case WEST -> {
                        x1 = 0.0F;
                        x2 = 3.0F;
                    }
                    case EAST -> {
                        x1 = 13.0F;
                        x2 = 16.0F;
                    }
                }

                // Rotating edge around side gives the bar's long axis; each unconnected end is
                // trimmed to 3 or 13 to leave room for its corner cap. Example: side NORTH, edge
                // UP, nothing connected gives EAST/WEST, so the bar goes from x 0–16 to 3–13 at y
                // 13–16; with EAST connected it keeps x2 at 16.
                var perpendicular = Platform.rotateAround(edge, side);
                for (var cornerCandidate : EnumSet.of(perpendicular, perpendicular.getOpposite())) {
                    if (!connections.contains(cornerCandidate)) {
                        switch (cornerCandidate) {
                            case DOWN -> y1 = 3.0F;
                            case UP -> y2 = 13.0F;
                            case NORTH -> z1 = 3.0F;
                            case SOUTH -> z2 = 13.0F;
                            case WEST -> x1 = 3.0F;
                            case EAST -> x2 = 13.0F;
                        }
                    }
                }

                builder.addCube(x1, y1, z1, x2, y2, z2);
            }
        }
    }

    // Adds a 3×3×3 corner block only when none of its three adjoining directions is connected and
    // the drawn side is one of them. Example: UP, EAST, NORTH with nothing connected spans x
    // 13–16, y 13–16, z 0–3.
    private static void addCornerCap(CubeBuilder builder, EnumSet<Direction> connections, Direction side,
            Direction vertical, Direction eastWest, Direction northSouth) {
        if (!connections.contains(vertical) && !connections.contains(eastWest) && !connections.contains(northSouth)) {
            if (side == vertical || side == eastWest || side == northSouth) {
                float minX = eastWest == Direction.WEST ? 0.0F : 13.0F;
                float minY = vertical == Direction.DOWN ? 0.0F : 13.0F;
                float minZ = northSouth == Direction.NORTH ? 0.0F : 13.0F;
                float maxX = eastWest == Direction.WEST ? 3.0F : 16.0F;
                float maxY = vertical == Direction.DOWN ? 3.0F : 16.0F;
                float maxZ = northSouth == Direction.NORTH ? 3.0F : 16.0F;
                builder.addCube(minX, minY, minZ, maxX, maxY, maxZ);
            }
        }
    }

    // Returns the connections stored in the model data, or a new empty set when that key is
    // absent.
    private static EnumSet<Direction> getConnections(ModelData modelData) {
        if (modelData.has(CraftingCubeModelData.CONNECTIONS)) {
            return modelData.get(CraftingCubeModelData.CONNECTIONS);
        }
        return EnumSet.noneOf(Direction.class);
    }

    // Block particles reuse the ring corner sprite, the same one given to the quad part.
    @Override
    public Material.Baked particleMaterial() {
        return ringCorner;
    }

    @Override
    @BakedQuad.MaterialFlags
    public int materialFlags() {
        return materialFlags;
    }

    // Fixed name this model reports, including in the sprite lookups made in the constructor.
    @Override
    public String debugName() {
        return "rep_ae2_bridge:replication_unit_cube";
    }

    // Builds a material for AE2's block/crafting/ path through AppEng.makeId.
    private static Material ae2(String name) {
        return new Material(AppEng.makeId("block/crafting/" + name));
    }

    // Builds a material under the rep_ae2_bridge namespace's block/ path.
    private static Material ours(String name) {
        return new Material(Identifier.fromNamespaceAndPath("rep_ae2_bridge", "block/" + name));
    }

    // Stateless unbaked form identified by ID; the unit codec reads no fields, and baking builds a
    // fresh model from the baker's materials.
    public record Unbaked() implements CustomUnbakedBlockStateModel {

        public static final Identifier ID = Identifier.fromNamespaceAndPath("rep_ae2_bridge",
                "replication_unit_cube");

        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(Unbaked::new);

        @Override
        public BlockStateModel bake(ModelBaker baker) {
            return new ReplicationUnitCubeModel(baker.materials());
        }

        /**
         * Left empty because the model refers to no other models; its sprites are fetched directly
         * in the constructor.
         */
        @Override
        public void resolveDependencies(ResolvableModel.Resolver resolver) {
        }

        @Override
        public MapCodec<Unbaked> codec() {
            return MAP_CODEC;
        }
    }
}
