// Stand-in for NeoForge's ICapabilityProvider: gives a capability of an object (e.g. a block entity), or null.
package net.neoforged.neoforge.capabilities;

import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface ICapabilityProvider<O, C, T> {
    @Nullable
    T getCapability(O object, C context);
}
