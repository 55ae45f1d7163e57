/*
 * Resolves the bridge craft host at a position. It returns either a full bridge block entity or
 * the first cable bridge part on an AE2 part host, and null when nothing matches.
 */
package net.galtatec.repae2bridge.ae2;

import appeng.api.parts.IPart;
import appeng.api.parts.IPartHost;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.galtatec.repae2bridge.block.entity.RepAE2BridgeBlockEntity;
import net.galtatec.repae2bridge.parts.CableRepAe2BridgePart;

import org.jetbrains.annotations.Nullable;

public final class BridgeHostLookup {

    private BridgeHostLookup() {
    }

    @Nullable
    public static IAe2BridgeCraftHost find(@Nullable Level level, @Nullable BlockPos pos) {
        // Null inputs and unloaded positions return null before any block entity is read.
        if (level == null || pos == null || !level.isLoaded(pos)) {
            return null;
        }
        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof RepAE2BridgeBlockEntity bridge) {
            return bridge;
        }
        if (be instanceof IPartHost host) {
            // Faces are checked in Direction.values() order, and the first bridge part found wins.
            for (Direction face : Direction.values()) {
                IPart part = host.getPart(face);
                if (part instanceof CableRepAe2BridgePart cablePart) {
                    return cablePart;
                }
            }
        }
        return null;
    }
}
