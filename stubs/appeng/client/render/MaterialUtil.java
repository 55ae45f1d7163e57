// Stand-in for AE2's MaterialUtil: the material flags of sprites (the stand-in sprites have none).
package appeng.client.render;

import net.minecraft.client.resources.model.sprite.Material;

public final class MaterialUtil {
    private MaterialUtil() {
    }

    public static int getMaterialFlags(Material.Baked... sprites) {
        return 0;
    }
}
