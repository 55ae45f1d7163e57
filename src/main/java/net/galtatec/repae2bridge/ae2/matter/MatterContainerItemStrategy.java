package net.galtatec.repae2bridge.ae2.matter;

import appeng.api.behaviors.ContainerItemStrategy;
import appeng.api.config.Actionable;
import appeng.api.stacks.GenericStack;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.galtatec.repae2bridge.ae2.ReplicationMatterKey;

import org.jetbrains.annotations.Nullable;

/**
 * {@link ContainerItemStrategy} for the Matter Tank.
 *
 * Only the read side is supported ({@link #getContainedStack}), which lets AE2 show the stored matter;
 * filling and emptying through this strategy is not supported ({@link #extract}/{@link #insert} both return 0).
 */
public final class MatterContainerItemStrategy implements ContainerItemStrategy<ReplicationMatterKey, ItemStack> {

    @Nullable
    @Override
    public GenericStack getContainedStack(ItemStack stack) {
        // Delegated, so AE2 displays whatever the tank item helper reports.
        return MatterTankItemHelper.getContainedGenericStack(stack);
    }

    @Nullable
    @Override
    public ItemStack findCarriedContext(Player player, AbstractContainerMenu menu) {
        // Only a matter tank held on the cursor counts as context. Anything else yields null.
        ItemStack carried = menu.getCarried();
        return MatterTankItemHelper.isMatterTankItem(carried) ? carried : null;
    }

    /** No-op: extracting from the tank item is not supported. */
    @Override
    public long extract(ItemStack context, ReplicationMatterKey what, long amount, Actionable mode) {
        return 0L;
    }

    /** No-op: see {@link #extract}. */
    @Override
    public long insert(ItemStack context, ReplicationMatterKey what, long amount, Actionable mode) {
        return 0L;
    }

    /**
     * Nothing is ever moved, so no sound is played.
     */
    @Override
    public void playFillSound(Player player, ReplicationMatterKey what) {}

    @Override
    public void playEmptySound(Player player, ReplicationMatterKey what) {}

    @Nullable
    @Override
    public GenericStack getExtractableContent(ItemStack context) {
        // Same result as getContainedStack.
        return getContainedStack(context);
    }
}
