// Stand-in for AE2's GenericSlotCapacities: how much of a key type one generic slot holds.
package appeng.api.behaviors;

import appeng.api.stacks.AEKeyType;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GenericSlotCapacities {
    private static final Map<AEKeyType, Long> MAP = new LinkedHashMap<>();

    private GenericSlotCapacities() {
    }

    public static synchronized void register(AEKeyType type, Long capacity) {
        MAP.put(type, capacity);
    }

    public static synchronized Map<AEKeyType, Long> getMap() {
        return new LinkedHashMap<>(MAP);
    }
}
