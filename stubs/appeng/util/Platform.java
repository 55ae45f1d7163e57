// Stand-in for AE2's Platform: which side the code runs on.
package appeng.util;

import net.neoforged.fml.loading.FMLEnvironment;

public final class Platform {
    private Platform() {
    }

    /** True in a client (the stand-in game is a client with its integrated server). */
    public static boolean isClient() {
        return FMLEnvironment.getDist().isClient();
    }
}
