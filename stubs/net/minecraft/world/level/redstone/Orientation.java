// Stand-in for Minecraft's Orientation: where a neighbour update comes from (the stand-in passes null).
package net.minecraft.world.level.redstone;

public final class Orientation {
    private Orientation() {
    }
}
