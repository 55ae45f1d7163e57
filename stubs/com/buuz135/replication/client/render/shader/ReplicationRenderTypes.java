// Stand-in for Replication's ReplicationRenderTypes: its shader render types by name, bound to textures.
package com.buuz135.replication.client.render.shader;

import java.util.List;

import net.minecraft.client.renderer.RenderType;

public final class ReplicationRenderTypes {
    private ReplicationRenderTypes() {
    }

    public static ShaderRenderType getRenderType(String name) {
        return new ShaderRenderType(name);
    }

    public record ShaderRenderType(String name) {
        public RenderType using(List<ShaderTexture> textures) {
            return new RenderType(name + textures);
        }
    }
}
