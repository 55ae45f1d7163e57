/*
 * Finds and validates a hollow box-shaped chamber around an origin position. findAround casts a
 * ray in each of the six directions until it meets a shell block, takes the six coordinates
 * reached as inclusive bounds, then hands them to isValid. That check enforces the configured size
 * limits and classifies every position as edge/corner, face or interior. notifyNearbyUnits asks
 * unit block entities in a cube around a position to recheck themselves. Config size and logging
 * values are read on every call, so config changes take effect without reset.
 */
package net.galtatec.repae2bridge.block.chamber;

import appeng.core.definitions.AEBlocks;

import com.mojang.logging.LogUtils;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.galtatec.repae2bridge.Config;
import net.galtatec.repae2bridge.block.custom.ChamberFrameBlock;
import net.galtatec.repae2bridge.block.custom.ReplicationUnitBlock;
import net.galtatec.repae2bridge.block.entity.ReplicationUnitBlockEntity;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

/**
 * Detects hollow replication chambers: edges and corners are Chamber Frames, faces are Chamber
 * Frames or Quartz Glass / Vibrant Quartz Glass. The interior may hold only air and Replication
 * Units, and at least one Replication Unit is required.
 */
public final class ChamberStructure {

    private static final Logger LOGGER = LogUtils.getLogger();

    private ChamberStructure() {
    }

    /**
     * Bounds are inclusive on both ends, so sizes count blocks: min x 10 and max x 14 give sizeX
     * 5.
     */
    public record FormedBox(BlockPos min, BlockPos max) {

        public int sizeX() {
            return max.getX() - min.getX() + 1;
        }

        public int sizeY() {
            return max.getY() - min.getY() + 1;
        }

        public int sizeZ() {
            return max.getZ() - min.getZ() + 1;
        }
    }

    @Nullable
    public static FormedBox findAround(Level level, BlockPos origin) {
        // A range that cannot be met or a non-positive maximum rejects every box before any world
        // lookup.
        if (Config.chamberMaxSize < Config.chamberMinSize || Config.chamberMaxSize <= 0) {
            if (Config.enableDebugLogging) {
                LOGGER.debug("Chamber skip: invalid config min={} max={}",
                        Config.chamberMinSize, Config.chamberMaxSize);
            }
            return null;
        }

        // Each ray starts one block away from the origin, so the origin always lies strictly
        // inside the box on all three axes.
        Integer minX = findShellOnAxis(level, origin, Direction.WEST);
        Integer maxX = findShellOnAxis(level, origin, Direction.EAST);
        Integer minY = findShellOnAxis(level, origin, Direction.DOWN);
        Integer maxY = findShellOnAxis(level, origin, Direction.UP);
        Integer minZ = findShellOnAxis(level, origin, Direction.NORTH);
        Integer maxZ = findShellOnAxis(level, origin, Direction.SOUTH);

        // A null bound means that ray hit a blocking block or reached its length limit without
        // meeting a shell.
        if (minX == null || maxX == null || minY == null || maxY == null
                || minZ == null || maxZ == null) {
            if (Config.enableDebugLogging) {
                LOGGER.debug("Chamber shell missing from {} (x={}..{} y={}..{} z={}..{})",
                        origin, minX, maxX, minY, maxY, minZ, maxZ);
            }
            return null;
        }

        BlockPos min = new BlockPos(minX, minY, minZ);
        BlockPos max = new BlockPos(maxX, maxY, maxZ);
        if (!isValid(level, min, max)) {
            return null;
        }
        return new FormedBox(min, max);
    }

    public static void notifyNearbyUnits(Level level, BlockPos origin) {
        if (level.isClientSide()) {
            return;
        }
        // The radius is the configured maximum size, or 7 when that is not positive, but never
        // below 3. A maximum of 5 scans offsets -5..5, an 11x11x11 cube of 1331 positions.
        int r = Math.max(Config.chamberMaxSize > 0 ? Config.chamberMaxSize : 7, 3);
        BlockPos.betweenClosedStream(origin.offset(-r, -r, -r), origin.offset(r, r, r))
                .forEach(pos -> {
                    BlockEntity be = level.getBlockEntity(pos);
                    if (be instanceof ReplicationUnitBlockEntity unit) {
                        unit.requestRecheck();
                    }
                });
    }

    @Nullable
    private static Integer findShellOnAxis(Level level, BlockPos origin, Direction dir) {
        // The ray length is one less than the maximum size, floored at 3: a maximum of 7 checks
        // distances 1 to 6.
        int maxDist = Math.max(Config.chamberMaxSize, 3) - 1;
        for (int d = 1; d <= maxDist; d++) {
            BlockPos pos = origin.relative(dir, d);
            BlockState state = level.getBlockState(pos);
            if (isShell(state)) {
                return switch (dir.getAxis()) {
                    case X -> pos.getX();
                    case Y -> pos.getY();
                    case Z -> pos.getZ();
                };
            }
            // Only air and replication unit blocks let the ray pass; any other block ends the
            // search with null.
            if (state.isAir() || state.getBlock() instanceof ReplicationUnitBlock) {
                continue;
            }
            if (Config.enableDebugLogging) {
                LOGGER.debug("Chamber path blocked at {} by {}", pos, state.getBlock());
            }
            return null;
        }
        return null;
    }

    /**
     * Public and usable on its own. The size check runs first, then every position is scanned,
     * stopping at the first violation.
     */
    public static boolean isValid(Level level, BlockPos min, BlockPos max) {
        int sx = max.getX() - min.getX() + 1;
        int sy = max.getY() - min.getY() + 1;
        int sz = max.getZ() - min.getZ() + 1;
        // Each dimension must lie within the configured range inclusively; with min 3 and max 7, a
        // 3x7x5 box passes and an 8x5x5 box fails.
        if (sx < Config.chamberMinSize || sx > Config.chamberMaxSize
                || sy < Config.chamberMinSize || sy > Config.chamberMaxSize
                || sz < Config.chamberMinSize || sz > Config.chamberMaxSize) {
            if (Config.enableDebugLogging) {
                LOGGER.debug("Chamber invalid size {}x{}x{} at {}..{}", sx, sy, sz, min, max);
            }
            return false;
        }

        boolean hasUnit = false;
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = level.getBlockState(pos);
                    // A position counts as on a boundary axis when its coordinate equals that
                    // axis's min or max.
                    boolean onX = x == min.getX() || x == max.getX();
                    boolean onY = y == min.getY() || y == max.getY();
                    boolean onZ = z == min.getZ() || z == max.getZ();
                    // 2+ boundary axes: edge or corner; exactly 1: face; 0: interior
                    int faces = (onX ? 1 : 0) + (onY ? 1 : 0) + (onZ ? 1 : 0);
                    if (faces >= 2) {
                        // Edges and corners accept only chamber frame blocks, never glass.
                        if (!(state.getBlock() instanceof ChamberFrameBlock)) {
                            if (Config.enableDebugLogging) {
                                LOGGER.debug("Chamber edge/corner missing frame at {} ({})", pos, state.getBlock());
                            }
                            return false;
                        }
                    } else if (faces == 1) {
                        if (!isFaceShell(state)) {
                            if (Config.enableDebugLogging) {
                                LOGGER.debug("Chamber face invalid at {} ({})", pos, state.getBlock());
                            }
                            return false;
                        }
                    } else {
                        Block block = state.getBlock();
                        // Interior units are recognised by block type here, not by block entity.
                        if (block instanceof ReplicationUnitBlock) {
                            hasUnit = true;
                        } else if (!state.isAir()) {
                            if (Config.enableDebugLogging) {
                                LOGGER.debug("Chamber interior blocked at {} ({})", pos, block);
                            }
                            return false;
                        }
                    }
                }
            }
        }
        // The unit flag is set only from interior positions, so an all-air interior is rejected.
        if (!hasUnit) {
            if (Config.enableDebugLogging) {
                LOGGER.debug("Chamber has no replication unit inside {}..{}", min, max);
            }
            return false;
        }
        return true;
    }

    /**
     * Rays stop on the same blocks a face accepts, frames or either quartz glass, so an edge made
     * of glass is only caught later by isValid.
     */
    private static boolean isShell(BlockState state) {
        return isFaceShell(state);
    }

    private static boolean isFaceShell(BlockState state) {
        Block block = state.getBlock();
        if (block instanceof ChamberFrameBlock) {
            return true;
        }
        // The two quartz glass variants are matched by identity against the blocks AE2 registers.
        return block == AEBlocks.QUARTZ_GLASS.block()
                || block == AEBlocks.QUARTZ_VIBRANT_GLASS.block();
    }

}
