// Stand-in for Minecraft's RegistryAccess: the registries of a level (the stand-in game uses the built-in ones).
package net.minecraft.core;

public interface RegistryAccess extends HolderLookup.Provider {
    RegistryAccess EMPTY = new RegistryAccess() {};
}
