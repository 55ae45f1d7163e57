/*
 * Pulls matter from the block at a fixed position and side into an AE2 network. The constructor
 * builds a capability cache for that neighbour's matter handler. Each transfer wraps the handler
 * in a MatterHandlerFacade and walks its tanks. For each tank that passes the filter, it sizes the
 * move with a simulated network insert, drains the tank, inserts the result, and tries to return
 * any overflow to the tank.
 */
package net.galtatec.repae2bridge.ae2.matter;

import appeng.api.behaviors.StackImportStrategy;
import appeng.api.behaviors.StackTransferContext;
import appeng.api.config.Actionable;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.GenericStack;
import appeng.core.AELog;

import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.matter_fluid.IMatterHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.galtatec.repae2bridge.ae2.MatterKeyType;

/**
 * Pulls matter from adjacent machines into AE2 using the matter handler capability.
 */
public final class MatterImportStrategy implements StackImportStrategy {
    
    /**
     * Caches the neighbour's matter handler capability so each transfer can look it up without a
     * fresh query.
     */
    private final BlockCapabilityCache<IMatterHandler, Direction> cache;
    
    public MatterImportStrategy(ServerLevel level, BlockPos fromPos, Direction fromSide) {
        this.cache = BlockCapabilityCache.create(
                ReplicationRegistry.Capabilities.MATTER_HANDLER,
                level,
                fromPos,
                fromSide);
    }
    
    @Override
    public boolean transfer(StackTransferContext context) {
        // No work is done when matter is not enabled for this transfer.
        if (!context.isKeyTypeEnabled(MatterKeyType.INSTANCE)) {
            return false;
        }
        IMatterHandler handler = cache.getCapability();
        if (handler == null) {
            return false;
        }
        var adjacent = new MatterHandlerFacade(handler);
        
        // The cast widens the operation count before multiplying, so the unit budget cannot
        // overflow int.
        long remaining = (long) context.getOperationsRemaining() * MatterKeyType.INSTANCE.getAmountPerOperation();
        IStorageService inv = context.getInternalStorage();
        for (int i = 0; i < adjacent.getSlots() && remaining > 0; i++) {
            GenericStack resource = adjacent.getStackInSlot(i);
            // The stack is kept when its filter membership differs from the inversion flag: in a
            // normal filter only listed keys move, and in an inverted one only unlisted keys move.
            if (resource == null || context.isInFilter(resource.what()) == context.isInverted()) {
                continue;
            }
            long amountForThis = inv.getInventory().insert(resource.what(), remaining, Actionable.SIMULATE, context.getActionSource());
            // The tank is drained by at most what the network just said it would accept.
            long amount = adjacent.extract(resource.what(), amountForThis, Actionable.MODULATE, context.getActionSource());
            if (amount <= 0) {
                continue;
            }
            long inserted = inv.getInventory().insert(resource.what(), amount, Actionable.MODULATE, context.getActionSource());
            // Matter the network refuses is put back into the tank, and whatever the tank will not
            // take back is logged as voided.
            if (inserted < amount) {
                long leftover = amount - inserted;
                leftover -= adjacent.insert(resource.what(), leftover, Actionable.MODULATE, context.getActionSource());
                if (leftover > 0) {
                    AELog.warn("Extracted %dx%s from matter tank and voided overflow", leftover, resource.what());
                }
            }
            // At least one operation is charged for any successful move. If each operation covered
            // 1000 units, 250 inserted would still cost 1 operation and 2500 would cost 2.
            long opsUsed = Math.max(1, inserted / MatterKeyType.INSTANCE.getAmountPerOperation());
            context.reduceOperationsRemaining(opsUsed);
            remaining -= inserted;
        }
        return false;
    }
}
