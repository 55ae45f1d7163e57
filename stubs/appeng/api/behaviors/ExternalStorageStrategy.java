// Stand-in for AE2's ExternalStorageStrategy: how a storage bus sees one key type in the block it faces.
package appeng.api.behaviors;

import appeng.api.stacks.AEKeyType;
import appeng.api.storage.MEStorage;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

import org.jetbrains.annotations.Nullable;

public interface ExternalStorageStrategy {
    /** A storage view of the target, or null if there is nothing to see; the callback is run on changes. */
    @Nullable
    MEStorage createWrapper(boolean extractableOnly, Runnable injectOrExtractCallback);

    @FunctionalInterface
    interface Factory {
        ExternalStorageStrategy create(ServerLevel level, BlockPos fromPos, Direction fromSide);
    }

    Map<AEKeyType, Factory> FACTORIES = new LinkedHashMap<>();

    static void register(AEKeyType type, Factory factory) {
        FACTORIES.put(type, factory);
    }
}
