/*
 * Gives AE2's cable bus block entity the Replication supplier and consumer interfaces. Each call
 * scans the bus's six sides afresh for a bridge part, and both methods delegate to the part that
 * scan finds. With no bridge part present, the bus reports no tanks and priority 0.
 */
package net.galtatec.repae2bridge.mixin;

import appeng.api.parts.IPart;
import appeng.blockentity.networking.CableBusBlockEntity;

import com.buuz135.replication.api.matter_fluid.IMatterTank;
import com.buuz135.replication.api.network.IMatterTanksConsumer;
import com.buuz135.replication.api.network.IMatterTanksSupplier;

import java.util.List;

import net.minecraft.core.Direction;
import net.galtatec.repae2bridge.parts.CableRepAe2BridgePart;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Makes {@link CableBusBlockEntity} expose the replication matter tanks and priority of a
 * bridge part attached to it.
 */
@Mixin(value = CableBusBlockEntity.class, remap = false)
public abstract class CableBusBridgeMatterMixin implements IMatterTanksSupplier, IMatterTanksConsumer {

    @Override
    public List<? extends IMatterTank> getTanks() {
        CableRepAe2BridgePart part = rep_ae2_bridge$findBridgePart();
        // Returns an empty list rather than null, so callers can iterate without a check.
        return part == null ? List.of() : part.getAe2MatterTanks();
    }

    @Override
    public int getPriority() {
        CableRepAe2BridgePart part = rep_ae2_bridge$findBridgePart();
        return part == null ? 0 : part.getPriority();
    }

    @Unique
    private CableRepAe2BridgePart rep_ae2_bridge$findBridgePart() {
        CableBusBlockEntity self = (CableBusBlockEntity) (Object) this;
        // Only the first bridge part in Direction order (down, up, north, south, west, east) is
        // used; a second bridge part on the same bus is never reached.
        for (Direction side : Direction.values()) {
            IPart part = self.getPart(side);
            if (part instanceof CableRepAe2BridgePart p) return p;
        }
        return null;
    }
}
