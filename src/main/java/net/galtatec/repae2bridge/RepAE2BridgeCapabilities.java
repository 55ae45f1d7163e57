/*
 * Registers two block capabilities while NeoForge's capability event runs: an item handler on the
 * bridge block, and a matter handler on Replication's matter tank, creative matter tank and
 * disintegrator blocks. Each provider checks the block entity's type when it is queried and
 * returns null when no handler applies, which tells the caller that the capability is absent.
 */
package net.galtatec.repae2bridge;

import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.network.IMatterTanksSupplier;
import com.buuz135.replication.block.tile.BaseMatterTankBlockEntity;
import com.buuz135.replication.block.tile.DisintegratorBlockEntity;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.galtatec.repae2bridge.ae2.matter.CompositeMatterHandler;
import net.galtatec.repae2bridge.block.ModBlocks;
import net.galtatec.repae2bridge.block.entity.RepAE2BridgeBlockEntity;

/**
 * Registers the bridge's item capability and the matter handlers for Replication's matter tanks and disintegrator.
 */
public class RepAE2BridgeCapabilities {

    public static void register(RegisterCapabilitiesEvent event) {
        event.registerBlock(
                Capabilities.Item.BLOCK,
                (level, pos, state, blockEntity, side) -> {
                    // The output inventory is exposed only from the top face or to queries with no
                    // side (null). A query from any other face, for example Direction.NORTH, falls
                    // through to null, so pipes on the sides see no item handler.
                    if (blockEntity instanceof RepAE2BridgeBlockEntity repae2bridge && (side == Direction.UP || side == null)) {
                        return repae2bridge.getOutput();
                    }
                    return null;
                },
                ModBlocks.REPAE2BRIDGE.get());

        event.registerBlock(
                ReplicationRegistry.Capabilities.MATTER_HANDLER,
                (level, pos, state, blockEntity, side) -> {
                    // Each branch wraps that entity's tanks in a single CompositeMatterHandler, so
                    // callers see one handler instead of one per tank. The checks run in order, so
                    // the first type that matches decides which getTanks is used.
                    if (blockEntity instanceof BaseMatterTankBlockEntity<?> tank) {
                        return CompositeMatterHandler.of(tank.getTanks());
                    }
                    if (blockEntity instanceof DisintegratorBlockEntity disintegrator) {
                        return CompositeMatterHandler.of(disintegrator.getTanks());
                    }
                    if (blockEntity instanceof IMatterTanksSupplier supplier) {
                        return CompositeMatterHandler.of(supplier.getTanks());
                    }
                    // Null means this entity has no matter handler, for example when the block
                    // entity at the position is missing or is of another type.
                    return null;
                },
                ReplicationRegistry.Blocks.MATTER_TANK.getBlock(),
                ReplicationRegistry.Blocks.CREATIVE_MATTER_TANK.getBlock(),
                ReplicationRegistry.Blocks.DISINTEGRATOR.getBlock());
    }
}
