/*
 * Asks an optional mod's API whether a block position lies in a sub-level plot, with the API
 * looked up once by reflection. A missing mod, failed lookup, null container, non-Boolean answer
 * or thrown exception all give false. resolve caches the two Method handles behind double-checked
 * locking, so the lookup and its failure warning happen once per run. Most logging is gated by
 * Config.enableSableLogging, and plot-hit messages are limited to one per second, each carrying a
 * count of the hits skipped since the last one.
 */
package net.galtatec.repae2bridge.compat;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModList;
import net.galtatec.repae2bridge.Config;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Optional Sable integration: detects when a block position is inside a Sable sub-level plot.
 * Resolved reflectively so the mod remains loadable when Sable is absent.
 */
public final class SableCompat {

    public static final String MOD_ID = "sable";

    private static final Logger LOGGER = LogManager.getLogger("RepAE2Bridge/SableCompat");
    private static final Object LOCK = new Object();

    /**
     * It is volatile so the unlocked check in resolve sees true only after the method fields
     * written inside the lock are visible.
     */
    private static volatile boolean resolved;
    private static Method getContainer;
    private static Method inBoundsBlockPos;
    private static boolean unavailable;
    /**
     * Time of the last logged plot hit and the number of hits skipped since then. Only
     * logPlotHitThrottled reads and writes these.
     */
    private static long lastPlotHitLogMs;
    private static int suppressedPlotHitLogs;

    private SableCompat() {
    }

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }

    /** Sable-related trace; controlled by {@link Config#enableSableLogging}. */
    public static void breadcrumb(String message) {
        if (!Config.enableSableLogging) {
            return;
        }
        LOGGER.info(message);
        System.out.flush();
        System.err.flush();
    }

    public static boolean isInSubLevelPlot(Level level, BlockPos pos) {
        if (level == null || pos == null || !isLoaded()) {
            return false;
        }
        // resolve must run before the method fields are read. On failure it nulls both fields and
        // sets unavailable.
        resolve();
        if (unavailable || getContainer == null || inBoundsBlockPos == null) {
            return false;
        }
        try {
            // getContainer is invoked as a static method, with a null receiver. A null container
            // means the level has none and is treated as a miss.
            Object container = getContainer.invoke(null, level);
            if (container == null) {
                return false;
            }
            Object inBounds = inBoundsBlockPos.invoke(container, pos);
            // Any result that is not a Boolean counts as a miss.
            boolean hit = inBounds instanceof Boolean b && b;
            if (hit) {
                logPlotHitThrottled(level, pos);
            }
            return hit;
        } catch (Throwable t) {
            if (Config.enableSableLogging) {
                LOGGER.warn("Sable inBounds check failed at {}: {}", pos, t.toString());
            }
            return false;
        }
    }

    private static void logPlotHitThrottled(Level level, BlockPos pos) {
        if (!Config.enableSableLogging) {
            return;
        }
        long now = System.currentTimeMillis();
        // Example: a hit at 0 ms is logged. Hits at 300 ms and 700 ms are only counted. A hit at
        // 1200 ms is logged with "+ 2 similar hits suppressed", and the count is reset.
        if (now - lastPlotHitLogMs < 1000L) {
            suppressedPlotHitLogs++;
            return;
        }
        if (suppressedPlotHitLogs > 0) {
            LOGGER.debug(
                    "Sable plot hit at {} in {} (+ {} similar hits suppressed)",
                    pos,
                    level.dimension().identifier(),
                    suppressedPlotHitLogs);
            suppressedPlotHitLogs = 0;
        } else {
            LOGGER.debug("Sable plot hit at {} in {}", pos, level.dimension().identifier());
        }
        lastPlotHitLogMs = now;
    }

    private static void resolve() {
        if (resolved) {
            return;
        }
        synchronized (LOCK) {
            if (resolved) {
                return;
            }
            try {
                // A missing class or a changed method signature throws here and is handled by the
                // catch below.
                Class<?> containerClass = Class.forName(
                        "dev.ryanhcode.sable.api.sublevel.SubLevelContainer");
                getContainer = containerClass.getMethod("getContainer", Level.class);
                inBoundsBlockPos = containerClass.getMethod("inBounds", BlockPos.class);
                unavailable = false;
                if (Config.enableSableLogging) {
                    LOGGER.info("Sable SubLevelContainer API resolved");
                }
            } catch (Throwable t) {
                // resolved still becomes true after a failure, so the lookup is not retried. This
                // warning is logged regardless of the config flag, unlike the success message.
                unavailable = true;
                getContainer = null;
                inBoundsBlockPos = null;
                LOGGER.warn("Sable SubLevelContainer API unavailable: {}", t.toString());
            }
            resolved = true;
        }
    }
}
