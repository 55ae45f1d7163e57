// Stand-in for Minecraft's client: the stand-in game is one client with its integrated server.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    private MinecraftServer singleplayerServer;
    public final Font font = new Font();
    private final ModelManager modelManager = new ModelManager();
    /** The player the shown screen belongs to (the stand-in client has no separate client player). */
    public Player player;
    public Screen screen;

    public ModelManager getModelManager() { return modelManager; }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) screen.init(screen.width, screen.height);
    }

    public static Minecraft getInstance() { return INSTANCE; }

    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }

    /** Set by the loader when it starts the integrated server. */
    public void setSingleplayerServer(MinecraftServer server) { this.singleplayerServer = server; }
}
