// Stand-in for Minecraft's LevelRenderer: the packed light at a position (no light engine: open sky, no block light).
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.BlockAndLightGetter;

public final class LevelRenderer {
    private LevelRenderer() {
    }

    public static int getLightCoords(BlockAndLightGetter level, BlockPos pos) {
        return LightCoordsUtil.pack(0, 15);
    }
}
