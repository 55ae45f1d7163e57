// Stand-in for Minecraft's MaterialBaker: bakes a material into its sprite.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.client.resources.model.ModelDebugName;

@FunctionalInterface
public interface MaterialBaker {
    Material.Baked get(Material material, ModelDebugName name);
}
