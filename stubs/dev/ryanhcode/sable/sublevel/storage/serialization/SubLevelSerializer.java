// Stand-in for Sable's SubLevelSerializer: writes a sub-level (id, plot, rigid body velocities, exiting seats) to a tag.
package dev.ryanhcode.sable.sublevel.storage.serialization;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

import org.joml.Vector3d;

public final class SubLevelSerializer {
    private SubLevelSerializer() {
    }

    public static CompoundTag serialize(ServerSubLevel subLevel, List<UUID> exitingSeats) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", subLevel.getUniqueId().toString());
        tag.put("plot", subLevel.getPlot().save());
        RigidBodyHandle handle = RigidBodyHandle.of(subLevel);
        tag.put("linear_velocity", vector(handle.getLinearVelocity(new Vector3d())));
        tag.put("angular_velocity", vector(handle.getAngularVelocity(new Vector3d())));
        tag.putInt("exiting_seats", exitingSeats.size());
        return tag;
    }

    public static SubLevelData toData(ServerSubLevel subLevel, List<UUID> exitingSeats) {
        return new SubLevelData(subLevel.getUniqueId(), serialize(subLevel, exitingSeats));
    }

    private static CompoundTag vector(Vector3d v) {
        CompoundTag tag = new CompoundTag();
        tag.putDouble("x", v.x);
        tag.putDouble("y", v.y);
        tag.putDouble("z", v.z);
        return tag;
    }
}
