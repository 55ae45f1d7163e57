// Stand-in for Minecraft's BlockStateModel: a baked block model that hands out its parts.
package net.minecraft.client.renderer.block.dispatch;

import java.util.List;

import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.util.RandomSource;

public interface BlockStateModel {
    void collectParts(RandomSource random, List<BlockStateModelPart> parts);

    Material.Baked particleMaterial();

    int materialFlags();

    default boolean hasMaterialFlag(int flag) {
        return (materialFlags() & flag) != 0;
    }
}
