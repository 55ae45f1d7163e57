// Stand-in for AE2's ISubMenuHost: a host whose sub-menus can go back to its main menu.
package appeng.menu;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface ISubMenuHost {
    void returnToMainMenu(Player player, ISubMenu subMenu);

    ItemStack getMainMenuIcon();
}
