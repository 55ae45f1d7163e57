// Stand-in for NeoForge's Capabilities: the built-in block capabilities the mod uses.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

/**
 * Only one block capability is defined for each kind here; NeoForge's Item and Energy groups also
 * hold entity and item stack capabilities.
 */
public final class Capabilities {
    private Capabilities() {}

    /** Item handlers. */
    public static final class Item {
        private Item() {}

        @SuppressWarnings({"unchecked", "rawtypes"})
        public static final BlockCapability<ResourceHandler<ItemResource>, Direction> BLOCK =
                (BlockCapability) BlockCapability.createSided(Identifier.fromNamespaceAndPath("neoforge", "item_handler"), ResourceHandler.class);
    }

    /** Energy handlers. */
    public static final class Energy {
        private Energy() {}

        public static final BlockCapability<EnergyHandler, Direction> BLOCK =
                BlockCapability.createSided(Identifier.fromNamespaceAndPath("neoforge", "energy_handler"), EnergyHandler.class);
    }
}
