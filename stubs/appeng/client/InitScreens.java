// Stand-in for AE2's InitScreens: registers a screen for a menu type, built with the style file it names.
package appeng.client;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.style.StyleManager;
import appeng.menu.AEBaseMenu;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public final class InitScreens {
    private InitScreens() {
    }

    @FunctionalInterface
    public interface StyledScreenFactory<M extends AEBaseMenu, U extends AEBaseScreen<M>> {
        U create(M menu, Inventory playerInventory, Component title, ScreenStyle style);
    }

    /** The style is read when a screen opens (path like "/screens/x.json" in AE2's assets). */
    public static <M extends AEBaseMenu, U extends AEBaseScreen<M>> void register(RegisterMenuScreensEvent event,
            MenuType<M> type, StyledScreenFactory<M, U> factory, String stylePath) {
        event.<M, U>register(type, (menu, inventory, title) -> factory.create(menu, inventory, title, StyleManager.loadStyleDoc(stylePath)));
    }
}
