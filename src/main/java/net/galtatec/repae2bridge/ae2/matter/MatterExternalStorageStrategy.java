/*
 * Presents an adjacent Replication matter handler to AE2 as external storage. The capability cache
 * for the position and side is built once. Each createWrapper call fetches the current handler and
 * returns a new facade, or null when no handler is present.
 */
package net.galtatec.repae2bridge.ae2.matter;

import appeng.api.behaviors.ExternalStorageStrategy;
import appeng.api.storage.MEStorage;

import com.buuz135.replication.ReplicationRegistry;
import com.buuz135.replication.api.matter_fluid.IMatterHandler;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.capabilities.BlockCapabilityCache;

import org.jetbrains.annotations.Nullable;

/**
 * Exposes adjacent Replication matter handlers to AE2 as external storage.
 */
public final class MatterExternalStorageStrategy implements ExternalStorageStrategy {

    private final BlockCapabilityCache<IMatterHandler, Direction> cache;

    public MatterExternalStorageStrategy(ServerLevel level, BlockPos fromPos, Direction fromSide) {
        this.cache = BlockCapabilityCache.create(
                ReplicationRegistry.Capabilities.MATTER_HANDLER,
                level, fromPos, fromSide);
    }

    @Nullable
    @Override
    public MEStorage createWrapper(boolean extractableOnly, Runnable injectOrExtractCallback) {
        IMatterHandler handler = cache.getCapability();
        if (handler == null) return null;
        var facade = new MatterHandlerFacade(handler);
        // Each wrapper gets its own listener and flag, so wrappers made earlier keep the settings
        // they were created with.
        facade.setChangeListener(injectOrExtractCallback);
        facade.setExtractableOnly(extractableOnly);
        return facade;
    }
}
