/*
 * Supplies the model geometry for a formed replication unit. The loader builds an instance from
 * model JSON without reading any fields. Baking then looks up eight block-atlas materials as
 * sprites and passes them, in a fixed order, to the baked model's constructor. Four materials come
 * from AE2's crafting textures and four from this mod's own namespace.
 */
package net.galtatec.repae2bridge.client.render;

import appeng.core.AppEng;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;

import java.util.function.Function;

import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.Material;
import net.minecraft.client.resources.model.ModelBaker;
import net.minecraft.client.resources.model.ModelState;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.model.geometry.IGeometryBakingContext;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;
import net.neoforged.neoforge.client.model.geometry.IUnbakedGeometry;

public class ReplicationUnitFormedModel implements IUnbakedGeometry<ReplicationUnitFormedModel> {
    /**
     * The ring corner, horizontal and vertical side sprites and the inner light base come from
     * AE2's block/crafting folder; the four overlays below come from this mod's block folder.
     */
    private static final Material RING_CORNER = ae2("ring_corner");
    private static final Material RING_HOR = ae2("ring_side_hor");
    private static final Material RING_VER = ae2("ring_side_ver");
    private static final Material INNER_BASE = ae2("light_base");
    private static final Material FIXED_OVERLAY = ours("replication_unit_base");
    private static final Material IDLE_OVERLAY = ours("replication_unit_idle");
    private static final Material RUNNING_OVERLAY = ours("replication_unit_running");
    private static final Material ANOMALY_OVERLAY = ours("replication_unit_anomaly");

    @Override
    public BakedModel bake(IGeometryBakingContext context, ModelBaker baker, Function<Material, TextureAtlasSprite> spriteGetter,
                           ModelState modelState, ItemOverrides overrides) {
        // The constructor arguments are positional: ring corner, horizontal, vertical, inner base,
        // then the fixed, idle, running and anomaly overlays. Reordering them here swaps textures
        // on the baked model.
        return new ReplicationUnitFormedBakedModel(
                spriteGetter.apply(RING_CORNER),
                spriteGetter.apply(RING_HOR),
                spriteGetter.apply(RING_VER),
                spriteGetter.apply(INNER_BASE),
                spriteGetter.apply(FIXED_OVERLAY),
                spriteGetter.apply(IDLE_OVERLAY),
                spriteGetter.apply(RUNNING_OVERLAY),
                spriteGetter.apply(ANOMALY_OVERLAY)
        );
    }

    /**
     * Builds a block-atlas material in AE2's namespace, so "ring_corner" becomes
     * block/crafting/ring_corner.
     */
    private static Material ae2(String path) {
        return new Material(TextureAtlas.LOCATION_BLOCKS, AppEng.makeId("block/crafting/" + path));
    }

    /**
     * Works like ae2 but uses the rep_ae2_bridge namespace with a plain block/ prefix, so
     * "replication_unit_idle" becomes rep_ae2_bridge:block/replication_unit_idle.
     */
    private static Material ours(String path) {
        return new Material(TextureAtlas.LOCATION_BLOCKS,
                ResourceLocation.fromNamespaceAndPath("rep_ae2_bridge", "block/" + path));
    }

    public static class Loader implements IGeometryLoader<ReplicationUnitFormedModel> {
        @Override
        public ReplicationUnitFormedModel read(JsonObject jsonObject, JsonDeserializationContext context) {
            // The JSON object is ignored, so every model file that uses this loader gets the same
            // geometry.
            return new ReplicationUnitFormedModel();
        }
    }
}
