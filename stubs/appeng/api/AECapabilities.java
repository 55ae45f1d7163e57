// Stand-in for AE2's AECapabilities: the block capability through which cables find grid node hosts.
package appeng.api;

import appeng.api.networking.IInWorldGridNodeHost;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.capabilities.BlockCapability;

public final class AECapabilities {
    private AECapabilities() {}

    public static final BlockCapability<IInWorldGridNodeHost, Void> IN_WORLD_GRID_NODE_HOST =
            BlockCapability.create(Identifier.fromNamespaceAndPath("ae2", "inworld_gridnode_host"), IInWorldGridNodeHost.class, Void.class);
}
