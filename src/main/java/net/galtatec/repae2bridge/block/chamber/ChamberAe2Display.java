/*
 * Builds the AE2 item key that stands for a formed chamber and scans a formed box for replication
 * unit block entities, either counting them or picking the one at the lowest position. Both scans
 * visit every position of the box, shell included, and test the block entity rather than the
 * block.
 */
package net.galtatec.repae2bridge.block.chamber;

import appeng.api.stacks.AEItemKey;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.galtatec.repae2bridge.block.ModBlocks;
import net.galtatec.repae2bridge.block.entity.ReplicationUnitBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Stack shown when this replication chamber is projected as AE2 storage.
 */
public final class ChamberAe2Display {

    private ChamberAe2Display() {
    }

    /**
     * A new named stack is built on each call, so every call yields keys with the same item and
     * custom-name component.
     */
    public static AEItemKey visualKey() {
        ItemStack stack = new ItemStack(ModBlocks.REPLICATION_UNIT.get());
        stack.set(DataComponents.CUSTOM_NAME, Component.translatable("gui.rep_ae2_bridge.replication_chamber"));
        return AEItemKey.of(stack);
    }

    /** The unit block entity at the minimum position inside the chamber. */
    @Nullable
    public static BlockPos findLeaderUnit(Level level, ChamberStructure.FormedBox box) {
        BlockPos best = null;
        for (BlockPos pos : BlockPos.betweenClosed(box.min(), box.max())) {
            if (!(level.getBlockEntity(pos) instanceof ReplicationUnitBlockEntity)) {
                continue;
            }
            // The iterator from betweenClosed reuses one mutable position, so the candidate must
            // be copied before it is kept beyond this iteration.
            BlockPos candidate = pos.immutable();
            // Ties cannot happen; the smallest position by BlockPos ordering wins, and null is
            // returned when the box holds no unit block entity.
            if (best == null || candidate.compareTo(best) < 0) {
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Returns zero when no unit block entity is found.
     */
    public static int countUnits(Level level, ChamberStructure.FormedBox box) {
        int count = 0;
        for (BlockPos pos : BlockPos.betweenClosed(box.min(), box.max())) {
            if (level.getBlockEntity(pos) instanceof ReplicationUnitBlockEntity) {
                count++;
            }
        }
        return count;
    }
}
