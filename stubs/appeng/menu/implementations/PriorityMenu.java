// Stand-in for AE2's PriorityMenu: the sub-menu that edits a host's priority.
package appeng.menu.implementations;

import appeng.core.AppEng;
import appeng.helpers.IPriorityHost;
import appeng.menu.AEBaseMenu;
import appeng.menu.ISubMenu;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;

public class PriorityMenu extends AEBaseMenu implements ISubMenu {
    public static final MenuType<PriorityMenu> TYPE = MenuTypeBuilder.create(PriorityMenu::new, IPriorityHost.class)
            .buildUnregistered(AppEng.makeId("priority"));

    private final IPriorityHost host;

    public PriorityMenu(int id, Inventory playerInventory, IPriorityHost host) {
        super(TYPE, id, playerInventory, host);
        this.host = host;
    }

    public IPriorityHost getHost() {
        return host;
    }

    public void setPriority(int priority) {
        host.setPriority(priority);
    }
}
