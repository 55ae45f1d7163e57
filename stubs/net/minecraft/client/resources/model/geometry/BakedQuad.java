// Stand-in for Minecraft's BakedQuad: one face of a cube (box corners in 1/16 block), with its side, sprite and emissive flag.
package net.minecraft.client.resources.model.geometry;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;

public record BakedQuad(Direction direction, Material.Baked sprite, boolean emissive,
                        float x1, float y1, float z1, float x2, float y2, float z2) {
    @Retention(RetentionPolicy.CLASS)
    public @interface MaterialFlags {
    }
}
