// Stand-in for Minecraft's SpriteSet: the sprites of one particle type.
package net.minecraft.client.particle;

import java.util.List;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.util.RandomSource;

public class SpriteSet {
    private final List<TextureAtlasSprite> sprites;

    public SpriteSet(List<TextureAtlasSprite> sprites) {
        this.sprites = List.copyOf(sprites);
    }

    public TextureAtlasSprite get(int age, int lifetime) {
        // A lifetime of 0 counts as 1 here; Minecraft divides by it directly.
        return sprites.get(age * (sprites.size() - 1) / Math.max(1, lifetime));
    }

    public TextureAtlasSprite get(RandomSource random) {
        return sprites.get(random.nextInt(sprites.size()));
    }
}
