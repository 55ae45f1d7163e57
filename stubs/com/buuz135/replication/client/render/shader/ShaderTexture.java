// Stand-in for Replication's ShaderTexture: a texture handed to one of its shaders.
package com.buuz135.replication.client.render.shader;

import net.minecraft.resources.Identifier;

public record ShaderTexture(Identifier texture) {
}
