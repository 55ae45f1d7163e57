// Stand-in for Minecraft's BlockAndLightGetter: a block getter with light (the stand-in world has no light engine).
package net.minecraft.world.level;

public interface BlockAndLightGetter extends BlockGetter {
}
