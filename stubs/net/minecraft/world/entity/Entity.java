// Stand-in for Minecraft's Entity: something with a position in a level.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

import java.util.UUID;

public abstract class Entity {
    private Level level;
    private double x;
    private double y;
    private double z;
    protected UUID uuid = UUID.randomUUID();

    protected Entity(Level level) {
        this.level = level;
    }

    public Level level() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public UUID getUUID() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    /**
     * Always false here, while Minecraft's Entity reads its shift-key flag.
     */
    public boolean isShiftKeyDown() {
        return false;
    }
}
