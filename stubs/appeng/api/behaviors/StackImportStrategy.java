// Stand-in for AE2's StackImportStrategy: how an import bus pulls one key type from the block it faces.
package appeng.api.behaviors;

import appeng.api.stacks.AEKeyType;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;

public interface StackImportStrategy {
    /** Moves what it can into the context's storage; true if it wants to be called again soon. */
    boolean transfer(StackTransferContext context);

    @FunctionalInterface
    interface Factory {
        StackImportStrategy create(ServerLevel level, BlockPos fromPos, Direction fromSide);
    }

    Map<AEKeyType, Factory> FACTORIES = new LinkedHashMap<>();

    static void register(AEKeyType type, Factory factory) {
        FACTORIES.put(type, factory);
    }
}
