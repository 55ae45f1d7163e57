/*
 * Hooks the return of MatterNetwork's getChipSuppliers and getReplicators and, when the config
 * flag is on, replaces the result with a merged list. federate keys elements by position in a
 * LinkedHashMap. Local results go in first with put, then each peer's raw list from the accessor
 * goes in with putIfAbsent. The map's values, in insertion order, become the new return value.
 */
package net.galtatec.repae2bridge.mixin;

import com.buuz135.replication.network.MatterNetwork;
import com.hrznstudio.titanium.block_network.element.NetworkElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.galtatec.repae2bridge.Config;
import net.galtatec.repae2bridge.block.entity.BridgeDeviceFederation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Merges peer networks' chip suppliers and replicators into query results of
 * this network. Local entries win on duplicate {@link BlockPos}; peer entries are
 * appended only when that position is not already present.
 */
@Mixin(value = MatterNetwork.class, remap = false)
public abstract class MatterNetworkDeviceFederationMixin {

    @Inject(method = "getChipSuppliers", at = @At("RETURN"), cancellable = true)
    private void rep_ae2_bridge$federateChipSuppliers(CallbackInfoReturnable<List<NetworkElement>> cir) {
        federate(cir, true);
    }

    @Inject(method = "getReplicators", at = @At("RETURN"), cancellable = true)
    private void rep_ae2_bridge$federateReplicators(CallbackInfoReturnable<List<NetworkElement>> cir) {
        federate(cir, false);
    }

    private void federate(CallbackInfoReturnable<List<NetworkElement>> cir, boolean chips) {
        // With the flag off or no peers, the original return value is left untouched.
        if (!Config.federateDevicesAcrossAe2) return;
        MatterNetwork self = (MatterNetwork) (Object) this;
        List<MatterNetwork> peers = BridgeDeviceFederation.peerNetworks(self);
        if (peers.isEmpty()) return;

        Map<BlockPos, NetworkElement> merged = new LinkedHashMap<>();
        List<NetworkElement> local = cir.getReturnValue();
        // A null local result counts as empty; null elements are skipped in both loops.
        if (local != null) {
            for (NetworkElement element : local) {
                if (element != null) {
                    // Uses put, so if the local list repeats a position, the later local element
                    // wins.
                    merged.put(element.getPos(), element);
                }
            }
        }

        for (MatterNetwork peer : peers) {
            MatterNetworkAccessor access = (MatterNetworkAccessor) peer;
            List<NetworkElement> raw = chips
                    ? access.rep_ae2_bridge$getChipSuppliersRaw()
                    : access.rep_ae2_bridge$getReplicatorsRaw();
            if (raw == null) continue;
            for (NetworkElement element : raw) {
                if (element == null) continue;
                // Example: local has A at (0,0,0), and a peer has B at (0,0,0) and C at (1,0,0);
                // the result is [A, C]. Between peers, the first peer listed wins.
                merged.putIfAbsent(element.getPos(), element);
            }
        }
        // Returns a fresh list, so the merge never changes the network's stored lists.
        cir.setReturnValue(new ArrayList<>(merged.values()));
    }
}
