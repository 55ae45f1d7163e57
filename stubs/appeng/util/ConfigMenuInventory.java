// Stand-in for AE2's ConfigMenuInventory: the menu slots of a ConfigInventory, set from the item a player clicks with.
package appeng.util;

import appeng.api.behaviors.ContainerItemStrategies;
import appeng.api.stacks.GenericStack;

import net.minecraft.world.item.ItemStack;

public class ConfigMenuInventory {
    private final ConfigInventory inv;

    public ConfigMenuInventory(ConfigInventory inv) {
        this.inv = inv;
    }

    /** Sets the slot's filter from the item (nothing is taken); an empty stack clears it. */
    public void setItemDirect(int slot, ItemStack stack) {
        inv.setStack(slot, stack.isEmpty() ? null : convertToSuitableStack(stack));
    }

    /** What a container item (a tank) holds when the slot takes that type, else the item itself. */
    private GenericStack convertToSuitableStack(ItemStack stack) {
        GenericStack contained = ContainerItemStrategies.getContainedStack(stack);
        if (contained != null && inv.isSupportedType(contained.what())) {
            return contained;
        }
        return GenericStack.fromItemStack(stack);
    }
}
