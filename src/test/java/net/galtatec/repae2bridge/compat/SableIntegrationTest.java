/*
 * Tests how SableCompat and the bridge block entity behave around Sable sub-levels. The first test
 * allocates a sub-level plot and checks plot detection before and after the "sable" mod is marked
 * loaded. The second starts a server and records the bridge's static unloading flags from a
 * LevelEvent.Unload listener. It captures System.err into a buffer and checks what a stop writes
 * to sub-level storage, first with Sable logging off and then with it on. Both tests change shared
 * state (mod list, sub-level container, stderr, config) and put it back in finally blocks.
 */
package net.galtatec.repae2bridge.compat;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.util.*;

import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import dev.ryanhcode.sable.sublevel.storage.SubLevelRemovalReason;
import dev.ryanhcode.sable.sublevel.storage.holding.GlobalSavedSubLevelPointer;
import dev.ryanhcode.sable.sublevel.storage.holding.SubLevelHoldingChunkMap;
import net.galtatec.repae2bridge.Config;
import net.galtatec.repae2bridge.block.ModBlocks;
import net.galtatec.repae2bridge.block.entity.RepAE2BridgeBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.StandInLoader;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.LevelEvent;
import org.junit.jupiter.api.Test;

/** J18: sub-level plot detection; a stopping server sets the bridge flags and saves sub-levels still; breadcrumbs only when enabled. */
class SableIntegrationTest {

    @Test
    void detectsPositionsInsideSubLevelPlots() {
        ServerLevel level = StandInLoader.start().level();
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        // Chunk 440 covers block x 7040 to 7055 and chunk 441 covers 7056 to 7071, so x 7060 lies
        // in chunk 441 and is expected inside this plot, while x 7100 (chunk 443) is expected
        // outside it.
        ServerSubLevel sub = container.allocateSubLevel(new ChunkPos(440, 0), 2, new ChunkPos(450, 0));
        BlockPos inside = new BlockPos(7060, 70, 20);
        try {
            // The plot already exists here, yet detection must answer false while Sable is not
            // marked loaded.
            assertFalse(SableCompat.isInSubLevelPlot(level, inside), "Sable absent");
            ModList.get().setLoaded("sable", true);
            assertTrue(SableCompat.isInSubLevelPlot(level, inside));
            assertFalse(SableCompat.isInSubLevelPlot(level, new BlockPos(7100, 70, 20)));
            // A fresh Level that the plot was not allocated in must not report the same position.
            assertFalse(SableCompat.isInSubLevelPlot(new Level(true, Level.OVERWORLD), inside));
        } finally {
            // Clear the flag and drop the plot so later tests start with Sable absent and no
            // leftover sub-level.
            ModList.get().setLoaded("sable", false);
            container.removeSubLevel(sub, SubLevelRemovalReason.REMOVED);
        }
    }

    /**
     * Loads the sub-level's saved record from storage by chunk position and id, and sums the
     * absolute x, y and z of the named compound. A missing key counts as 0, so (1, 2, 3) gives 6
     * and a velocity never written gives 0.
     */
    private static double velocity(SubLevelHoldingChunkMap map, ServerSubLevel sub, String key) {
        var data = map.getStorage().load(new GlobalSavedSubLevelPointer(sub.getChunkPos(), sub.getUniqueId()));
        var v = data.tag().getCompoundOrEmpty(key);
        return Math.abs(v.getDoubleOr("x", 0)) + Math.abs(v.getDoubleOr("y", 0)) + Math.abs(v.getDoubleOr("z", 0));
    }

    @Test
    void stoppingServerSavesSubLevelsStillAndSetsTheBridgeFlags() {
        StandInLoader.start();
        MinecraftServer server = new MinecraftServer();
        server.start();
        ServerLevel level = server.overworld();
        SubLevelContainer container = SubLevelContainer.getContainer(level);
        SubLevelHoldingChunkMap map = container.getHoldingChunkMap();
        ServerSubLevel running = container.allocateSubLevel(new ChunkPos(440, 0), 1, new ChunkPos(450, 0));
        // A velocity of (0, 2, 0) makes the helper return 2.0 once the autosave has stored it.
        running.linearVelocity.set(0, 2, 0);
        List<Boolean> flagsAtUnload = new ArrayList<>();
        // Both flags are joined with &&, so a single true entry means both were set at the moment
        // this level unloaded.
        NeoForge.EVENT_BUS.addListener(LevelEvent.Unload.class, e -> {
            if (e.getLevel() == level) flagsAtUnload.add(RepAE2BridgeBlockEntity.isWorldUnloading() && RepAE2BridgeBlockEntity.isSoftTeardown());
        });
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // With autoflush on, every breadcrumb written to stderr reaches the buffer before the
        // contains checks read it.
        System.setErr(new PrintStream(log, true));
        try {
            // Works as an autosave: the running sub-level's velocity must be stored as it is, and
            // its holding chunk must stay loaded.
            level.saveBlockEntities();
            assertEquals(2.0, velocity(map, running, "linear_velocity"), "autosave");
            assertNotNull(map.getOrLoadHoldingChunk(running.getChunkPos(), false));
            assertFalse(RepAE2BridgeBlockEntity.isSoftTeardown() || RepAE2BridgeBlockEntity.isWorldUnloading());

            // Linear (1, 2, 3) and angular (0, 0.5, 0) sum to 6.5, so a stored total of 0.0 after
            // the stop shows the stop saved this sub-level at rest.
            ServerSubLevel stopping = container.allocateSubLevel(new ChunkPos(442, 0), 1, new ChunkPos(451, 0));
            stopping.linearVelocity.set(1, 2, 3);
            stopping.angularVelocity.set(0, 0.5, 0);
            // The foundry gives the stop a bridge-mod block entity to save; its BE_SAVE_BEGIN
            // breadcrumb is checked after the second stop.
            level.setBlock(new BlockPos(7000, 64, 0), ModBlocks.MATTER_FOUNDRY.get().defaultBlockState(), Block.UPDATE_ALL);
            server.stop();
            assertEquals(List.of(true), flagsAtUnload, "set by Sable's save");
            assertEquals(0.0, velocity(map, stopping, "linear_velocity") + velocity(map, stopping, "angular_velocity"));
            // Without a holding chunk, the stopping sub-level's record was written directly to
            // storage.
            assertNull(map.getOrLoadHoldingChunk(stopping.getChunkPos(), false), "straight to storage");
            assertEquals(List.of(running, stopping), container.getAllSubLevels());
            // With logging off, no SableCompat line may appear in the captured stderr.
            assertFalse(log.toString().contains("SableCompat"), "silent");

            // A second run with logging enabled and a second foundry at x 7002 must leave every
            // listed breadcrumb in the buffer.
            server.start();
            Config.enableSableLogging = true;
            level.setBlock(new BlockPos(7002, 64, 0), ModBlocks.MATTER_FOUNDRY.get().defaultBlockState(), Block.UPDATE_ALL);
            server.stop();
            for (String crumb : List.of("SABLE_SAVEALL_END", "MOVE_SAVE_EXIT_DIRECT_DISK", "SERIALIZE_SKIP_RIGIDBODY", "PLOT_LIGHT_END",
                    "PROCESS_UNLOAD_SKIP_EXIT", "BE_SAVE_BEGIN type=rep_ae2_bridge:matter_foundry_be")) {
                assertTrue(log.toString().contains(crumb), crumb);
            }
        } finally {
            System.setErr(err);
            Config.enableSableLogging = false;
            // Restarting leaves the server running for whatever uses it next.
            server.start();
        }
    }
}
