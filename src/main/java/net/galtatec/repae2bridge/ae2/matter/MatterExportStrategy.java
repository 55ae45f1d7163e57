/*
 * Moves matter from the AE2 network into an adjacent Replication matter handler, found through a
 * capability cache for the given position and side. transfer simulates a powered extraction and an
 * insert, then moves only what the handler accepted. Anything the handler then refuses goes back
 * into network storage, and any amount that cannot go back is logged. push inserts straight into
 * the handler in the caller's mode, without touching network storage. Both return 0 for non-matter
 * keys or when no handler is found.
 */
package net.galtatec.repae2bridge.ae2.matter;

import appeng.api.behaviors.StackExportStrategy;
import appeng.api.behaviors.StackTransferContext;
import appeng.api.config.Actionable;
import appeng.api.networking.storage.IStorageService;
import appeng.api.stacks.AEKey;
import appeng.api.storage.StorageHelper;

import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.matter_fluid.IMatterHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;
import net.galtatec.repae2bridge.ae2.ReplicationMatterKey;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MatterExportStrategy implements StackExportStrategy {

    private static final Logger LOG = LoggerFactory.getLogger(MatterExportStrategy.class);

    private final BlockCapabilityCache<IMatterHandler, Direction> cache;

    public MatterExportStrategy(ServerLevel level, BlockPos fromPos, Direction fromSide) {
        // The cache is queried on each transfer or push rather than holding one handler.
        this.cache = BlockCapabilityCache.create(
                ReplicationRegistry.Capabilities.MATTER_HANDLER,
                level, fromPos, fromSide);
    }

    @Override
    public long transfer(StackTransferContext context, AEKey what, long amount) {
        if (!(what instanceof ReplicationMatterKey)) return 0;
        IMatterHandler handler = cache.getCapability();
        if (handler == null) return 0;

        // Simulate first, then move only what the adjacent handler accepts; anything it
        // refuses during the real insert is returned to the network.
        var adjacent = new MatterHandlerFacade(handler);
        // try-with-resources closes the scope on every return path, including the early return of
        // 0.
        try (MatterIoGuard.Scope ignored = MatterIoGuard.open()) {
            IStorageService inv = context.getInternalStorage();
            long extracted = StorageHelper.poweredExtraction(context.getEnergySource(),
                    inv.getInventory(), what, amount, context.getActionSource(), Actionable.SIMULATE);
            // The real extraction asks for what the handler accepted, not the original amount. For
            // example, if the request is 100, the network holds 60 and the handler takes 40, the
            // code extracts 40.
            long wasInserted = adjacent.insert(what, extracted, Actionable.SIMULATE);
            if (wasInserted <= 0) return 0;

            extracted = StorageHelper.poweredExtraction(context.getEnergySource(),
                    inv.getInventory(), what, wasInserted, context.getActionSource(), Actionable.MODULATE);
            wasInserted = adjacent.insert(what, extracted, Actionable.MODULATE);
            if (wasInserted < extracted) {
                long leftover = extracted - wasInserted;
                // The leftover shrinks by what the network takes back. For example, 40 extracted,
                // 30 inserted and 10 reinserted leaves 0, so nothing is logged.
                leftover -= inv.getInventory().insert(what, leftover, Actionable.MODULATE, context.getActionSource());
                if (leftover > 0) {
                    LOG.error("Matter export: adjacent tank refused insert, voided {}x{}", leftover, what);
                }
            }
            // Reports the amount inserted into the handler, not the amount extracted.
            return wasInserted;
        }
    }

    @Override
    public long push(AEKey what, long amount, Actionable mode) {
        if (!(what instanceof ReplicationMatterKey)) return 0;
        IMatterHandler handler = cache.getCapability();
        if (handler == null) return 0;
        // No network extraction or power use happens on this path.
        return new MatterHandlerFacade(handler).insert(what, amount, mode);
    }
}
