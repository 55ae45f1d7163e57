// Stand-in for FML's FMLEnvironment: the stand-in game is a client with its integrated server.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private FMLEnvironment() {}

    public static Dist dist = Dist.CLIENT;

    public static Dist getDist() { return dist; }
}
