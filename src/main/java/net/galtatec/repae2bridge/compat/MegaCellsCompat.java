/*
 * Reports whether the mod with id megacells is loaded, so related content can depend on it.
 */
package net.galtatec.repae2bridge.compat;

import net.neoforged.fml.ModList;

public final class MegaCellsCompat {

    public static final String MOD_ID = "megacells";

    private MegaCellsCompat() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }
}
