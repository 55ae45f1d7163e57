/*
 * Mixin accessor for four private lists of Replication's MatterNetwork; callers cast a network to
 * this interface. The lists are read directly instead of through the network's getters, so reading
 * a peer does not run the federation injection on that peer.
 */
package net.galtatec.repae2bridge.mixin;

import com.buuz135.replication.network.MatterNetwork;
import com.hrznstudio.titanium.block_network.element.NetworkElement;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes {@link MatterNetwork}'s raw device lists for {@link MatterNetworkDeviceFederationMixin}. */
@Mixin(value = MatterNetwork.class, remap = false)
public interface MatterNetworkAccessor {

    @Accessor("chipSuppliers")
    List<NetworkElement> rep_ae2_bridge$getChipSuppliersRaw();

    @Accessor("replicators")
    List<NetworkElement> rep_ae2_bridge$getReplicatorsRaw();

    @Accessor("matterStacksHolders")
    List<NetworkElement> rep_ae2_bridge$getMatterStacksHoldersRaw();

    @Accessor("queueNetworkElements")
    List<NetworkElement> rep_ae2_bridge$getQueueNetworkElementsRaw();
}
