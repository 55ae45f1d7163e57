// Stand-in for Sable's RigidBodyHandle: access to the physics body of a sub-level.
package dev.ryanhcode.sable.api.physics.handle;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.joml.Vector3d;

public class RigidBodyHandle {
    private final ServerSubLevel subLevel;

    private RigidBodyHandle(ServerSubLevel subLevel) {
        this.subLevel = subLevel;
    }

    public static RigidBodyHandle of(ServerSubLevel subLevel) {
        return new RigidBodyHandle(subLevel);
    }

    public Vector3d getLinearVelocity(Vector3d out) {
        return out.set(subLevel.linearVelocity);
    }

    public Vector3d getAngularVelocity(Vector3d out) {
        return out.set(subLevel.angularVelocity);
    }
}
