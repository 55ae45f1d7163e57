// Stand-in for AE2's RestrictedInputSlot: a menu slot for one kind of item (e.g. blank or encoded patterns).
package appeng.menu.slot;

import net.minecraft.world.Container;
import net.minecraft.world.inventory.Slot;

public class RestrictedInputSlot extends Slot {
    public RestrictedInputSlot(Container container, int slot) {
        super(container, slot, 0, 0);
    }
}
