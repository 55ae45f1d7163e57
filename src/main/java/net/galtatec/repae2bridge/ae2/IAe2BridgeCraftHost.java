package net.galtatec.repae2bridge.ae2;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Bridge that runs AE2-side crafting. It is found by BridgeHostLookup as a block entity or a cable
 * part.
 */
public interface IAe2BridgeCraftHost {

    Level getLevel();

    BlockPos getBlockPos();

    /** Drains matter for {@code amount} units of the pattern for an AE2 internal job. */
    boolean drainMatterForAe2Internal(ItemStack patternStack, int amount);

    /** Drains matter for a single unit of the pattern. */
    default boolean drainOneMatterForAe2Internal(ItemStack patternStack) {
        // Shortcut for a drain of exactly one unit.
        return drainMatterForAe2Internal(patternStack, 1);
    }

    /** Gives back the matter drained for {@code amount} units whose items were not delivered. */
    void returnMatterForAe2Internal(ItemStack patternStack, int amount);

    /** Insert crafted output into AE2 ME grid. Returns amount accepted. */
    int insertCraftedToAe2(ItemStack stack, int amount);

    boolean receiveItemFromReplicator(ItemStack stack);

    boolean deliverMatterAssemblerReplicationUnit(ItemStack unit, UUID taskId, BlockPos assembler);

    boolean hasPendingReplicationTask(UUID taskId);

    boolean ensureMatterReservedForWorker(UUID taskId, BlockPos chamberLeaderPos);

    default void cancelAe2LinkedReplicationWork() {
    }
}
