// Stand-in for Sable's SubLevelContainer: the sub-levels of one server level; it saves them when the level saves and hands them to their holding chunks when it unloads.
package dev.ryanhcode.sable.api.sublevel;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.ryanhcode.sable.sublevel.plot.ServerLevelPlot;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunkMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;

import org.jetbrains.annotations.Nullable;

public class SubLevelContainer {
    private static final Map<Level, SubLevelContainer> CONTAINERS = new WeakHashMap<>();

    static {
        NeoForge.EVENT_BUS.addListener(LevelEvent.Save.class, e -> {
            SubLevelContainer container = CONTAINERS.get(e.getLevel());
            if (container != null) container.holdingChunkMap.saveAll();
        });
        NeoForge.EVENT_BUS.addListener(LevelEvent.Unload.class, e -> {
            SubLevelContainer container = CONTAINERS.get(e.getLevel());
            if (container != null) {
                container.subLevels.stream().collect(Collectors.groupingBy(ServerSubLevel::getChunkPos))
                        .forEach(container.holdingChunkMap::processUnload);
            }
        });
    }

    private final ServerLevel level;
    private final List<ServerSubLevel> subLevels = new ArrayList<>();
    private final SubLevelHoldingChunkMap holdingChunkMap = new SubLevelHoldingChunkMap(this);

    private SubLevelContainer(ServerLevel level) {
        this.level = level;
    }

    /** The container of a server level, null on a client level. */
    @Nullable
    public static synchronized SubLevelContainer getContainer(Level level) {
        return level instanceof ServerLevel server ? CONTAINERS.computeIfAbsent(level, l -> new SubLevelContainer(server)) : null;
    }

    /** Whether the position lies inside the plot of one of the sub-levels. */
    public boolean inBounds(BlockPos pos) {
        return subLevels.stream().anyMatch(s -> s.getPlot().contains(pos));
    }

    /** A new sub-level whose blocks live in a square plot of chunks from plotMin, held in the world at chunkPos. */
    public ServerSubLevel allocateSubLevel(ChunkPos plotMin, int plotSizeChunks, ChunkPos chunkPos) {
        ServerSubLevel subLevel = new ServerSubLevel(UUID.randomUUID(), new ServerLevelPlot(level, plotMin, plotSizeChunks), chunkPos);
        subLevels.add(subLevel);
        return subLevel;
    }

    public List<ServerSubLevel> getAllSubLevels() {
        return List.copyOf(subLevels);
    }

    public void removeSubLevel(SubLevel subLevel, SubLevelRemovalReason reason) {
        subLevels.remove(subLevel);
    }

    public SubLevelHoldingChunkMap getHoldingChunkMap() {
        return holdingChunkMap;
    }
}
