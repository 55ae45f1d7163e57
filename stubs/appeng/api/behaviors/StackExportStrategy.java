// Stand-in for AE2's StackExportStrategy: how an export bus pushes one key type into the block it faces.
package appeng.api.behaviors;

import appeng.api.config.Actionable;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.AEKeyType;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

public interface StackExportStrategy {
    /** Moves up to amount of the key from the context's storage; returns what was moved. */
    long transfer(StackTransferContext context, AEKey what, long amount);

    /** Pushes the key directly into the target (pattern providers); returns what was accepted. */
    long push(AEKey what, long amount, Actionable mode);

    @FunctionalInterface
    interface Factory {
        StackExportStrategy create(ServerLevel level, BlockPos fromPos, Direction fromSide);
    }

    Map<AEKeyType, Factory> FACTORIES = new LinkedHashMap<>();

    static void register(AEKeyType type, Factory factory) {
        FACTORIES.put(type, factory);
    }
}
