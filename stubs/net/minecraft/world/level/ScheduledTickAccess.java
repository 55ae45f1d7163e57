// Stand-in for Minecraft's ScheduledTickAccess: where block ticks are scheduled (the stand-in runs none).
package net.minecraft.world.level;

public interface ScheduledTickAccess {
}
