// Stand-in for Minecraft's ItemModelResolver: fills an item render state for a stack.
package net.minecraft.client.renderer.item;

import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class ItemModelResolver {
    /**
     * Unlike Minecraft, this builds no model layers; it only copies the stack and stores the
     * context, and level, owner and seed are ignored.
     */
    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context,
                                 @Nullable Level level, @Nullable ItemOwner owner, int seed) {
        state.clear();
        state.stack = stack.copy();
        state.displayContext = context;
    }
}
