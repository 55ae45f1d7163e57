// Stand-in for Minecraft's client: the stand-in game is one client with its integrated server.
package net.minecraft.client;

import net.minecraft.server.MinecraftServer;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    private MinecraftServer singleplayerServer;

    public static Minecraft getInstance() { return INSTANCE; }

    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }

    /** Set by the loader when it starts the integrated server. */
    public void setSingleplayerServer(MinecraftServer server) { this.singleplayerServer = server; }
}
