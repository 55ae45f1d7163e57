// Stand-in for Minecraft's QuadCollection: a model's quads by the side they are culled against.
package net.minecraft.client.resources.model.geometry;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Direction;

public final class QuadCollection {
    private final Map<Direction, List<BakedQuad>> culled;

    private QuadCollection(Map<Direction, List<BakedQuad>> culled) {
        this.culled = culled;
    }

    /**
     * A null side gives an empty list here, whereas Minecraft's gives the unculled quads; this
     * stub stores culled quads only.
     */
    public List<BakedQuad> getQuads(Direction side) {
        return culled.getOrDefault(side, List.of());
    }

    public static final class Builder {
        private final Map<Direction, List<BakedQuad>> culled = new EnumMap<>(Direction.class);

        public Builder addCulledFace(Direction side, BakedQuad quad) {
            culled.computeIfAbsent(side, s -> new ArrayList<>()).add(quad);
            return this;
        }

        public QuadCollection build() {
            return new QuadCollection(culled);
        }
    }
}
