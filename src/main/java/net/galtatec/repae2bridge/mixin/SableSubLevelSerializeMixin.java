/*
 * Adds shutdown breadcrumbs to Sable's SubLevelSerializer and, while the server is stopping, keeps
 * serialize from touching physics. During stop the rigid body lookup yields null, and the two
 * velocity reads then write zeros into the caller's vector instead of querying a handle. Markers
 * follow the serialize path: after the plot is saved, before the rigid body step, and at the
 * returns of serialize and toData.
 */
package net.galtatec.repae2bridge.mixin;

import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelData;
import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelSerializer;

import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.galtatec.repae2bridge.block.entity.RepAE2BridgeBlockEntity;
import net.galtatec.repae2bridge.compat.SableCompat;

import org.joml.Vector3d;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Minimal Sable serializer logging without {@code @Overwrite}.
 *
 * <p>Breadcrumbs mark each phase so the last one logged points to the phase that was running.
 */
@Mixin(value = SubLevelSerializer.class, remap = false)
public abstract class SableSubLevelSerializeMixin {

    /**
     * Fires right after serialize's call to ServerLevelPlot.save() returns, so in the log it
     * follows PLOT_SAVE_END from SableServerLevelPlotSaveMixin.
     */
    @Inject(
        method = "serialize",
        at = @At(
            value = "INVOKE",
            target = "Ldev/ryanhcode/sable/sublevel/plot/ServerLevelPlot;save()Lnet/minecraft/nbt/CompoundTag;",
            shift = At.Shift.AFTER
        )
    )
    private static void repAe2Bridge$afterPlot(
        ServerSubLevel subLevel,
        List<UUID> exitingSeats,
        CallbackInfoReturnable<CompoundTag> cir
    ) {
        if (!RepAE2BridgeBlockEntity.isServerStopping()) {
            return;
        }
        SableCompat.breadcrumb("SERIALIZE_AFTER_PLOT");
    }

    @Inject(
        method = "serialize",
        at = @At("RETURN")
    )
    private static void repAe2Bridge$serializeEnd(
        ServerSubLevel subLevel,
        List<UUID> exitingSeats,
        CallbackInfoReturnable<CompoundTag> cir
    ) {
        if (!RepAE2BridgeBlockEntity.isServerStopping()) {
            return;
        }
        SableCompat.breadcrumb("SERIALIZE_END");
    }

    /**
     * This is toData's END marker, and processUnload and the three-argument moveAndSaveSubLevel
     * log their own marker right after this call returns.
     */
    @Inject(
        method = "toData",
        at = @At("RETURN")
    )
    private static void repAe2Bridge$toDataEnd(
        ServerSubLevel subLevel,
        List<UUID> exitingSeats,
        CallbackInfoReturnable<SubLevelData> cir
    ) {
        if (!RepAE2BridgeBlockEntity.isServerStopping()) {
            return;
        }
        SableCompat.breadcrumb("TODATA_END");
    }

    /** Skips the rigid body lookup during server stop; the velocity redirects then report zero. */
    @Redirect(
        method = "serialize",
        at = @At(
            value = "INVOKE",
            target = "Ldev/ryanhcode/sable/api/physics/handle/RigidBodyHandle;of(Ldev/ryanhcode/sable/sublevel/ServerSubLevel;)Ldev/ryanhcode/sable/api/physics/handle/RigidBodyHandle;"
        )
    )
    private static RigidBodyHandle repAe2Bridge$rigidBodyOf(ServerSubLevel subLevel) {
        // Both markers are written together with no call between them, and the null returned here
        // stands in for the handle wherever serialize uses the result of this call.
        if (RepAE2BridgeBlockEntity.isServerStopping()) {
            SableCompat.breadcrumb("SERIALIZE_BEFORE_RIGIDBODY");
            SableCompat.breadcrumb("SERIALIZE_SKIP_RIGIDBODY");
            return null;
        }
        return RigidBodyHandle.of(subLevel);
    }

    @Redirect(
        method = "serialize",
        at = @At(
            value = "INVOKE",
            target = "Ldev/ryanhcode/sable/api/physics/handle/RigidBodyHandle;getLinearVelocity(Lorg/joml/Vector3d;)Lorg/joml/Vector3d;"
        )
    )
    private static Vector3d repAe2Bridge$safeLinearVelocity(RigidBodyHandle handle, Vector3d out) {
        // Zeroing happens in place: out is set to (0, 0, 0) and the same vector is returned, so
        // anything the caller stored in it is overwritten. The null check also covers a null that
        // RigidBodyHandle.of returned outside stop. The stopping check zeros the velocity even
        // when a real handle was obtained before the flag changed.
        if (handle == null || RepAE2BridgeBlockEntity.isServerStopping()) {
            return out.set(0.0, 0.0, 0.0);
        }
        return handle.getLinearVelocity(out);
    }

    @Redirect(
        method = "serialize",
        at = @At(
            value = "INVOKE",
            target = "Ldev/ryanhcode/sable/api/physics/handle/RigidBodyHandle;getAngularVelocity(Lorg/joml/Vector3d;)Lorg/joml/Vector3d;"
        )
    )
    private static Vector3d repAe2Bridge$safeAngularVelocity(RigidBodyHandle handle, Vector3d out) {
        // Applies the same rule as the linear read, this time to angular velocity.
        if (handle == null || RepAE2BridgeBlockEntity.isServerStopping()) {
            return out.set(0.0, 0.0, 0.0);
        }
        return handle.getAngularVelocity(out);
    }
}
