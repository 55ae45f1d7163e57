// Stand-in for AE2's MenuOpener: opens a host's menu for a player (the menu becomes player.containerMenu).
package appeng.menu;

import appeng.menu.implementations.MenuTypeBuilder;
import appeng.menu.locator.MenuLocator;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;

public final class MenuOpener {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private MenuOpener() {
    }

    public static boolean open(MenuType<?> type, Player player, MenuLocator locator) {
        return open(type, player, locator, false);
    }

    /**
     * Finds the host through the locator and builds the menu with it; false if the type was not
     * made by MenuTypeBuilder or the locator finds no host of its class. The previously open menu
     * is closed. fromSubMenu changes nothing here.
     */
    public static boolean open(MenuType<?> type, Player player, MenuLocator locator, boolean fromSubMenu) {
        MenuTypeBuilder.Entry<?, ?> entry = MenuTypeBuilder.getEntry(type);
        if (entry == null) {
            return false;
        }
        Object host = locator.locate(player, entry.hostInterface());
        if (host == null) {
            return false;
        }
        AEBaseMenu menu = entry.create(NEXT_ID.getAndIncrement(), player.getInventory(), host);
        if (player.containerMenu != null && player.containerMenu != menu) {
            player.containerMenu.removed(player);
        }
        player.containerMenu = menu;
        return true;
    }
}
