// Stand-in for Sable's SubLevelHoldingChunk: the serialized sub-levels kept at one world chunk until the map saves them.
package dev.ryanhcode.sable.sublevel.storage.holding;

import dev.ryanhcode.sable.sublevel.storage.serialization.SubLevelData;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class SubLevelHoldingChunk {
    private final Map<UUID, SubLevelData> subLevels = new LinkedHashMap<>();

    public Map<UUID, SubLevelData> getSubLevels() {
        return subLevels;
    }
}
