// Stand-in for Minecraft's Material: a sprite id in the block atlas, and its baked form.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.resources.Identifier;

public record Material(Identifier sprite) {
    public record Baked(Material material) {
    }
}
