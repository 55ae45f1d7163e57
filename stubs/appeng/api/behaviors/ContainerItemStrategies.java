// Stand-in for AE2's ContainerItemStrategies: asks the registered container item strategies what an item holds.
package appeng.api.behaviors;

import appeng.api.stacks.GenericStack;

import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

public final class ContainerItemStrategies {
    private ContainerItemStrategies() {
    }

    /** The first strategy's answer for the item, or null. */
    @Nullable
    public static GenericStack getContainedStack(ItemStack stack) {
        for (ContainerItemStrategy<?, ?> strategy : ContainerItemStrategy.STRATEGIES.values()) {
            GenericStack contained = strategy.getContainedStack(stack);
            if (contained != null) {
                return contained;
            }
        }
        return null;
    }
}
