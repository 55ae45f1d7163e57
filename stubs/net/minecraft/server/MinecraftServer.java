// Stand-in for Minecraft's MinecraftServer: holds the levels and the recipes, ticks the levels, posts lifecycle events.
package net.minecraft.server;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class MinecraftServer {
    private final RecipeManager recipeManager = new RecipeManager();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private boolean running;

    public MinecraftServer() {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    @Nullable
    public ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return new ArrayList<>(levels.values());
    }

    public boolean isDedicatedServer() {
        return false;
    }

    /** Posts ServerStartingEvent then ServerStartedEvent on the game bus. */
    public void start() {
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        running = true;
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /**
     * Posts ServerStoppingEvent, saves every level's block entities (through LevelChunk), unloads them
     * (onChunkUnloaded, setRemoved), then posts ServerStoppedEvent. Returns what was saved, by level.
     */
    public Map<ResourceKey<Level>, Map<BlockPos, CompoundTag>> stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        running = false;
        Map<ResourceKey<Level>, Map<BlockPos, CompoundTag>> saved = new LinkedHashMap<>();
        for (ServerLevel level : getAllLevels()) {
            saved.put(level.dimension(), level.saveBlockEntities());
            level.unloadBlockEntities();
        }
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        return saved;
    }

    /** One server tick: ServerTickEvent.Pre, a tick of every level, ServerTickEvent.Post. */
    public void tickServer() {
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        for (ServerLevel level : getAllLevels()) {
            level.tick();
        }
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void tickServer(int ticks) {
        for (int i = 0; i < ticks; i++) {
            tickServer();
        }
    }

    /** Runs the task now (the stand-in server has a single thread). */
    public void execute(Runnable task) {
        task.run();
    }
}
