// Stand-in for Minecraft's HolderLookup: only its Provider, the registry access handed to save and sync code.
package net.minecraft.core;

public interface HolderLookup {
    /** The registries a value is written or read with; the stand-in has no per-world registries. */
    interface Provider {
        Provider EMPTY = new Provider() {};
    }
}
