// Stand-in for AE2's CubeBuilder: adds the drawn faces of boxes (1/16 block units) as quads with the current sprite.
package appeng.client.render;

import java.util.EnumSet;
import java.util.function.Consumer;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;

public class CubeBuilder {
    private final Consumer<BakedQuad> output;
    private EnumSet<Direction> drawFaces = EnumSet.allOf(Direction.class);
    private Material.Baked texture;
    private boolean emissive;

    public CubeBuilder(Consumer<BakedQuad> output) {
        this.output = output;
    }

    public void setDrawFaces(EnumSet<Direction> drawFaces) {
        this.drawFaces = drawFaces;
    }

    public void setTexture(Material.Baked texture) {
        this.texture = texture;
    }

    public void setEmissiveMaterial(boolean emissive) {
        this.emissive = emissive;
    }

    public void addCube(float x1, float y1, float z1, float x2, float y2, float z2) {
        for (Direction face : drawFaces) {
            output.accept(new BakedQuad(face, texture, emissive, x1, y1, z1, x2, y2, z2));
        }
    }
}
