// Stand-in for AE2's ItemTransfer: somewhere items can be put.
package appeng.api.inventories;

import net.minecraft.world.item.ItemStack;

public interface ItemTransfer {
    /** Inserts the stack; returns what did not fit. */
    ItemStack addItems(ItemStack stack);
}
