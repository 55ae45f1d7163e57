// Stand-in for AE2's AEKeyTypes: the list of registered key types.
package appeng.api.stacks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.Identifier;

import org.jetbrains.annotations.Nullable;

public final class AEKeyTypes {
    private static final List<AEKeyType> TYPES = new ArrayList<>(List.of(AEKeyType.items()));

    private AEKeyTypes() {
    }

    /** Adds a type; registering the same instance again is ignored, another type with a taken id throws. */
    public static synchronized void register(AEKeyType type) {
        for (AEKeyType t : TYPES) {
            if (t == type) {
                return;
            }
            if (t.getId().equals(type.getId())) {
                throw new IllegalStateException("Key type id already registered: " + type.getId());
            }
        }
        TYPES.add(type);
    }

    public static synchronized List<AEKeyType> getAll() {
        return Collections.unmodifiableList(new ArrayList<>(TYPES));
    }

    @Nullable
    public static synchronized AEKeyType get(Identifier id) {
        for (AEKeyType t : TYPES) {
            if (t.getId().equals(id)) {
                return t;
            }
        }
        return null;
    }
}
