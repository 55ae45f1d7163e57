// Stand-in for NeoForge's SimpleUnbakedStandaloneModel: a standalone model read from a model id.
package net.neoforged.neoforge.client.model.standalone;

import java.util.List;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;

public final class SimpleUnbakedStandaloneModel {
    private SimpleUnbakedStandaloneModel() {
    }

    /** Bakes to a model of the id; without model files its one part is the model itself. */
    public static UnbakedStandaloneModel<BlockStateModel> blockStateModel(Identifier id) {
        return baker -> new Baked(id);
    }

    public record Baked(Identifier id) implements BlockStateModel, BlockStateModelPart {
        @Override
        public void collectParts(RandomSource random, List<BlockStateModelPart> parts) {
            parts.add(this);
        }

        @Override
        public Material.Baked particleMaterial() {
            return new Material.Baked(new Material(id));
        }

        @Override
        public int materialFlags() {
            return 0;
        }
    }
}
