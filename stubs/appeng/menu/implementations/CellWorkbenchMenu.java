// Stand-in for AE2's CellWorkbenchMenu: the cell workbench's menu over its cell slot.
package appeng.menu.implementations;

import appeng.menu.AEBaseMenu;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

public class CellWorkbenchMenu extends AEBaseMenu {
    /**
     * Opening from the type alone gives a menu over a new one-slot container; AE2 builds this menu
     * for a workbench host.
     */
    public static final MenuType<CellWorkbenchMenu> TYPE = new MenuType<>((id, inv) -> new CellWorkbenchMenu(id, inv, new net.minecraft.world.SimpleContainer(1)));

    private final Container workbench;

    /** workbench slot 0 holds the cell being edited. */
    public CellWorkbenchMenu(int id, Inventory playerInventory, Container workbench) {
        super(TYPE, id, playerInventory, workbench);
        this.workbench = workbench;
        addSlot(new Slot(workbench, 0, 0, 0));
        createPlayerInventorySlots(playerInventory);
    }

    public ItemStack getWorkbenchItem() {
        return workbench.getItem(0);
    }
}
