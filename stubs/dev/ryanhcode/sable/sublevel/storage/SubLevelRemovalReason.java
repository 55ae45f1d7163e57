// Stand-in for Sable's SubLevelRemovalReason: why a sub-level leaves its container.
package dev.ryanhcode.sable.sublevel.storage;

public enum SubLevelRemovalReason {
    UNLOADED,
    REMOVED
}
