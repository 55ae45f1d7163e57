// Stand-in for FML's ModList: the ids of the mods present in the stand-in game.
package net.neoforged.fml;

import java.util.LinkedHashSet;
import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private final Set<String> loaded = new LinkedHashSet<>();

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modId) { return loaded.contains(modId); }

    public Set<String> getLoadedIds() { return loaded; }

    /** Adds or removes a mod, as the set of mod files the game was started with decides. */
    public void setLoaded(String modId, boolean present) {
        if (present) {
            loaded.add(modId);
        } else {
            loaded.remove(modId);
        }
    }
}
