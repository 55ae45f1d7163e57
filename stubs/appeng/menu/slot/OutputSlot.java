// Stand-in for AE2's OutputSlot: a slot items can only be taken from.
package appeng.menu.slot;

import appeng.api.inventories.InternalInventory;

import net.minecraft.world.item.ItemStack;

public class OutputSlot extends AppEngSlot {
    /** icon: the background icon (drawing only; any value, may be null). */
    public OutputSlot(InternalInventory inv, int invSlot, Object icon) {
        super(inv, invSlot);
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }
}
