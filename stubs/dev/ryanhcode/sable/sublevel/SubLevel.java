// Stand-in for Sable's SubLevel: a movable piece of a level, known by its id.
package dev.ryanhcode.sable.sublevel;

import java.util.UUID;

public class SubLevel {
    private final UUID uniqueId;

    public SubLevel(UUID uniqueId) {
        this.uniqueId = uniqueId;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }
}
