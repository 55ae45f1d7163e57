/*
 * Extends Replication's replicator task lookup. When findTaskForReplicator finishes with no task,
 * the peer MatterNetworks from BridgeDeviceFederation.peerNetworks are searched in turn, and the
 * first task found becomes the result. The fallback runs only while
 * Config.federateDevicesAcrossAe2 is on, and a per-thread flag stops the nested peer lookups from
 * searching further.
 */
package net.galtatec.repae2bridge.mixin;

import com.buuz135.replication.api.task.IReplicationTask;
import com.buuz135.replication.network.MatterNetwork;
import com.buuz135.replication.network.task.ReplicationTaskManager;

import net.minecraft.core.BlockPos;
import net.galtatec.repae2bridge.Config;
import net.galtatec.repae2bridge.block.entity.BridgeDeviceFederation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * If a normal scan finds no task, delegates to peers in AE2-federated networks
 * ({@link BridgeDeviceFederation#peerNetworks}) and may take a task from another MatterNetwork.
 */
@Mixin(value = ReplicationTaskManager.class, remap = false)
public abstract class ReplicationTaskManagerFederationMixin {

    // Guards against recursing into peers while already searching them
    private static final ThreadLocal<Boolean> SEARCHING_PEERS = ThreadLocal.withInitial(() -> false);

    @Inject(method = "findTaskForReplicator", at = @At("RETURN"), cancellable = true)
    private void rep_ae2_bridge$peerTasks(BlockPos pos, MatterNetwork matterNetwork,
            CallbackInfoReturnable<IReplicationTask> cir) {
        // Nested peer lookups re-enter this hook, and the flag makes them return their own local
        // result, so the search stays one hop deep.
        if (SEARCHING_PEERS.get() || cir.getReturnValue() != null) {
            return;
        }
        if (matterNetwork == null || !Config.federateDevicesAcrossAe2) {
            return;
        }
        // The flag is cleared in finally so that a throwing peer lookup cannot leave federation
        // disabled on this thread.
        SEARCHING_PEERS.set(true);
        try {
            for (MatterNetwork other : BridgeDeviceFederation.peerNetworks(matterNetwork)) {
                // Peers are tried in the order peerNetworks yields them, and the loop stops at the
                // first non-null task, so that order decides which network supplies it.
                IReplicationTask task = other.getTaskManager().findTaskForReplicator(pos, other);
                if (task != null) {
                    cir.setReturnValue(task);
                    return;
                }
            }
        } finally {
            SEARCHING_PEERS.set(false);
        }
    }
}
