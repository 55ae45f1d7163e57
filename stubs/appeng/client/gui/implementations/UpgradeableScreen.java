// Stand-in for AE2's UpgradeableScreen: the screen of a machine menu with upgrade slots.
package appeng.client.gui.implementations;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.menu.AEBaseMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class UpgradeableScreen<T extends AEBaseMenu> extends AEBaseScreen<T> {
    public UpgradeableScreen(T menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
    }
}
