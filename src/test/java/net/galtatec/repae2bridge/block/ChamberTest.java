/*
 * Tests that a hollow box of chamber frames on its edges and corners, glass on its faces and
 * replication units inside forms a chamber. The chamber picks a leader, joins an AE2 grid, shows
 * FORMED and POWERED on the unit's block state, crafts faster with more units, and unforms when
 * the shell breaks. Helpers write blocks straight into one shared server level, tick it and read
 * the unit's block entity. Each test builds at its own x coordinate and clears its blocks at the
 * end. Config values a test changes are reset after every test.
 */
package net.galtatec.repae2bridge.block;

import static org.junit.jupiter.api.Assertions.*;

import appeng.api.config.Actionable;
import appeng.core.definitions.AEBlocks;
import appeng.me.GridNode;
import net.galtatec.repae2bridge.Config;
import net.galtatec.repae2bridge.block.chamber.ChamberStructure;
import net.galtatec.repae2bridge.block.custom.ReplicationUnitBlock;
import net.galtatec.repae2bridge.block.entity.ReplicationUnitBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.neoforged.fml.loading.StandInLoader;
import org.junit.jupiter.api.*;

/** J10: frames, glass and units form a chamber box; leader, AE2 node, power, visuals, speed by units. */
class ChamberTest {
    /**
     * One level is shared by every test in the class, so each test must remove what it builds or
     * the next box may touch it.
     */
    static final ServerLevel level = StandInLoader.start().level();

    @BeforeEach
    void start() {
        Config.chamberAnomalyVisual = false;
    }

    @AfterEach
    void restore() {
        // Runs even when a test fails midway, so the size limits 3 and 7 that the other tests rely
        // on are always back before the next test.
        Config.chamberAnomalyVisual = true;
        Config.chamberMinSize = 3;
        Config.chamberMaxSize = 7;
    }

    /** A hollow box from min: frames on edges and corners, the face block on faces, units at the given spots. */
    static void box(BlockPos min, int sx, int sy, int sz, Block face, BlockPos... units) {
        // betweenClosed includes both corners, so sx = 3 covers offsets 0 to 2 on x.
        for (BlockPos p : BlockPos.betweenClosed(min, min.offset(sx - 1, sy - 1, sz - 1))) {
            // on counts the axes on which p lies on the box boundary: 0 is the interior, 1 a face,
            // 2 an edge and 3 a corner. For a 3x3x3 box, min itself gives 3 (frame), min+(1,1,0)
            // gives 1 (face block), and min+(1,1,1) gives 0 and is left untouched.
            int on = (p.getX() == min.getX() || p.getX() == min.getX() + sx - 1 ? 1 : 0)
                    + (p.getY() == min.getY() || p.getY() == min.getY() + sy - 1 ? 1 : 0)
                    + (p.getZ() == min.getZ() || p.getZ() == min.getZ() + sz - 1 ? 1 : 0);
            // The iterated position is a reused mutable cursor, so it is frozen before being
            // stored in the level.
            if (on > 0) set(p.immutable(), on >= 2 ? ModBlocks.CHAMBER_FRAME.get() : face);
        }
        // Units are set after the shell, so a unit given on the shell would replace it; interior
        // spots not listed keep whatever was there.
        for (BlockPos u : units) set(u, ModBlocks.REPLICATION_UNIT.get());
    }

    static void set(BlockPos p, Block b) {
        // Flag 3 both notifies neighbours and sends the change to clients, so the units see shell
        // changes.
        level.setBlock(p, b.defaultBlockState(), 3);
    }

    /** A formed 3x3x3 chamber with one unit; returns it. */
    static ReplicationUnitBlockEntity chamber(BlockPos min) {
        // A 3x3x3 box has a single interior spot, min+(1,1,1), which takes the one unit.
        box(min, 3, 3, 3, AEBlocks.QUARTZ_GLASS.block(), min.offset(1, 1, 1));
        // A few ticks let the unit detect the box and form before its block entity is read.
        level.tick(3);
        return unit(min.offset(1, 1, 1));
    }

    static void clear(BlockPos min, int sx, int sy, int sz) {
        for (BlockPos p : BlockPos.betweenClosed(min, min.offset(sx - 1, sy - 1, sz - 1))) level.removeBlock(p.immutable(), false);
        level.tick(3);
    }

    static ReplicationUnitBlockEntity unit(BlockPos p) {
        return (ReplicationUnitBlockEntity) level.getBlockEntity(p);
    }

    /**
     * Ticks 21 times before reading isFormed, so a block or config change has been picked up by
     * the time it is asserted.
     */
    static void check(BlockPos u, boolean formed, String why) {
        level.tick(21);
        assertEquals(formed, unit(u).isFormed(), why);
    }

    @Test
    void chamberFormsGoesOnlineAndUnformsWhenAFrameBreaks() {
        BlockPos min = new BlockPos(4000, 64, 0), u = min.offset(1, 1, 1);
        ReplicationUnitBlockEntity leader = chamber(min);
        assertTrue(leader.isChamberLeader());
        assertTrue(level.getBlockState(u).getValue(ReplicationUnitBlock.FORMED));
        // The unit is formed but its new grid holds no energy yet, so POWERED is still false.
        assertFalse(level.getBlockState(u).getValue(ReplicationUnitBlock.POWERED));

        var grid = leader.getMainNode().getGrid();
        // Putting 10,000 AE into the grid lets the node come online, and POWERED turns true after
        // the next 21 ticks.
        grid.getEnergyService().injectPower(10_000, Actionable.MODULATE);
        level.tick(21);
        assertTrue(leader.getMainNode().isOnline());
        assertTrue(level.getBlockState(u).getValue(ReplicationUnitBlock.POWERED));
        GridNode node = (GridNode) leader.getMainNode().getNode();
        assertEquals("gui.rep_ae2_bridge.replication_chamber", node.getVisualRepresentation().getDisplayName().getString());
        // The grid's whole idle draw equals the configured chamber idle power.
        assertEquals(Config.chamberIdlePowerAe, grid.getEnergyService().getIdlePowerUsage());

        // Removing only the corner frame at min breaks the shell; three ticks later the unit is
        // unformed and has no grid node.
        level.removeBlock(min, false);
        level.tick(3);
        assertFalse(level.getBlockState(u).getValue(ReplicationUnitBlock.FORMED));
        assertNull(leader.getMainNode().getNode());
        clear(min, 3, 3, 3);
    }

    @Test
    void boxSizesAndShellRules() {
        // A 5x5x3 box has interior x 1..3, y 1..3 and only z 1, and u is its centre.
        BlockPos min = new BlockPos(4020, 64, 0), u = min.offset(2, 2, 1);
        box(min, 5, 5, 3, AEBlocks.QUARTZ_VIBRANT_GLASS.block());
        // isValid takes the inclusive corners, so a 5x5x3 box ends at min+(4,4,2); with no unit
        // inside it is rejected.
        assertFalse(ChamberStructure.isValid(level, min, min.offset(4, 4, 2)), "no unit inside");
        set(u, ModBlocks.REPLICATION_UNIT.get());
        check(u, true, "formed");

        // The largest side is 5, so a maximum of 4 rejects the box; the smallest side is 3, so a
        // minimum of 4 rejects it as well.
        Config.chamberMaxSize = 4;
        check(u, false, "too big");
        Config.chamberMaxSize = 7;
        Config.chamberMinSize = 4;
        check(u, false, "too small");
        Config.chamberMinSize = 3;
        check(u, true, "sizes back in range");

        // face lies only on the z boundary (one axis), edge on both the y and z boundaries (two
        // axes), and inner is an interior spot.
        BlockPos face = min.offset(2, 2, 0), edge = min.offset(2, 0, 0), inner = min.offset(1, 1, 1);
        Block other = ModBlocks.FLUIXING_REPLICA_ALLOY_BLOCK.get(), glass = AEBlocks.QUARTZ_GLASS.block();
        set(face, other);
        check(u, false, "another block on a face");
        set(face, glass);
        set(edge, glass);
        // Edge spots must hold frames; glass is allowed only on faces.
        check(u, false, "glass on an edge");
        set(edge, ModBlocks.CHAMBER_FRAME.get());
        set(inner, other);
        check(u, false, "another block inside");
        // Interior spots that are not units must be air for the box to be valid again.
        level.removeBlock(inner, false);
        check(u, true, "repaired");
        clear(min, 5, 5, 3);
    }

    /** Ticks a leader's internal job of n iron ingots until the bridge's store holds them. */
    static int ticksToCraft(BlockPos min, int units, int n) {
        // The rig sits one block west of the box; the asserted drop of 2 metal per ingot shows it
        // starts with 1000 metal.
        AutocraftingTest.Rig rig = AutocraftingTest.rig(min.offset(-1, 0, 0), 1000, 0);
        BlockPos[] inside = new BlockPos[units];
        // The units form a row along x at y 1, z 1, and a box 2 + units wide has exactly that many
        // interior spots. For example, 2 units give a 4x3x3 box with interior x 1..2.
        for (int i = 0; i < units; i++) inside[i] = min.offset(1 + i, 1, 1);
        box(min, 2 + units, 3, 3, AEBlocks.QUARTZ_GLASS.block(), inside);
        level.tick(3);
        ReplicationUnitBlockEntity leader = unit(inside[0]);
        // With one unit the only unit leads; with more units the last one in the row is asserted
        // not to be the leader.
        assertEquals(units == 1, unit(inside[units - 1]).isChamberLeader());
        double power = rig.grid().getEnergyService().getStoredPower();
        assertTrue(leader.tryStartJob(AutocraftingTest.INGOT.copy(), n, rig.bus(), null));
        // Starting the job sets MODE to 1 even on the last unit in the row, not only on the one
        // that started it.
        assertEquals(1, level.getBlockState(inside[units - 1]).getValue(ReplicationUnitBlock.MODE));
        int ticks = 0;
        // Ticks until the store holds n ingots, capped at 100 ticks so a stalled job fails the
        // assertion below instead of looping forever.
        for (; rig.iron() < n && ticks < 100; ticks++) level.tick();
        assertEquals(n, rig.iron());
        // Each ingot costs 2 metal, so 2 ingots leave 996.
        assertEquals(1000 - 2 * n, rig.metal());
        // The energy drawn is the configured active power times the ticks counted, compared within
        // 1e-6.
        assertEquals(Config.chamberActivePowerAe * ticks, power - rig.grid().getEnergyService().getStoredPower(), 1e-6);
        clear(min, 2 + units, 3, 3);
        rig.clear();
        return ticks;
    }

    @Test
    void moreUnitsCraftFaster() {
        // A single unit needs 7 ticks for 2 ingots.
        assertEquals(7, ticksToCraft(new BlockPos(4040, 64, 0), 1, 2));
        // 30 points a tick times 1 + 55 per extra unit: 16 items a tick with two units
        assertEquals(2, ticksToCraft(new BlockPos(4060, 64, 0), 2, 20));
    }
}
