// Stand-in for Minecraft's TextureAtlasSprite: a sprite by its id.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier id) {
}
