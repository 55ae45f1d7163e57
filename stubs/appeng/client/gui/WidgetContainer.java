// Stand-in for AE2's WidgetContainer: a screen's widgets by style id (an id the style lacks is refused).
package appeng.client.gui;

import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.AECheckbox;
import appeng.client.gui.widgets.Scrollbar;
import appeng.client.gui.widgets.TabButton;
import appeng.menu.AEBaseMenu;
import appeng.menu.MenuOpener;
import appeng.menu.implementations.PriorityMenu;
import appeng.menu.locator.MenuLocator;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class WidgetContainer {
    private final ScreenStyle style;
    private final AEBaseMenu menu;
    private final Map<String, Object> widgets = new LinkedHashMap<>();

    public WidgetContainer(ScreenStyle style, AEBaseMenu menu) {
        this.style = style;
        this.menu = menu;
    }

    public void add(String id, AbstractWidget widget) {
        put(id, widget);
    }

    public void add(String id, ICompositeWidget widget) {
        put(id, widget);
    }

    private void put(String id, Object widget) {
        style.getWidget(id);
        if (widgets.putIfAbsent(id, widget) != null) {
            throw new IllegalStateException("Duplicate widget id: " + id);
        }
    }

    public AECheckbox addCheckbox(String id, Component text, Runnable onPress) {
        AECheckbox checkbox = new AECheckbox(text, onPress);
        add(id, checkbox);
        return checkbox;
    }

    public Scrollbar addScrollBar(String id, Scrollbar.Style scrollbarStyle) {
        // The style argument is ignored here; AE2 builds the scrollbar with it.
        Scrollbar scrollbar = new Scrollbar();
        add(id, scrollbar);
        return scrollbar;
    }

    /** A tab that opens the priority sub-menu of the menu's host (the request is handled at once). */
    public void addOpenPriorityButton() {
        // Opens the menu directly on press rather than sending a packet to the server as AE2 does.
        add("priorityBtn", new TabButton(ItemStack.EMPTY, Component.translatable("gui.ae2.Priority"), btn -> {
            Object host = menu.getTarget();
            MenuOpener.open(PriorityMenu.TYPE, menu.getPlayer(), new MenuLocator() {
                @Override
                public <T> T locate(Player player, Class<T> hostInterface) {
                    return hostInterface.isInstance(host) ? hostInterface.cast(host) : null;
                }
            });
        }));
    }

    /**
     * Widgets are added without positions from the style, unlike AE2, which places each by its
     * style entry.
     */
    public void populateScreen(Consumer<AbstractWidget> addWidget) {
        for (Object widget : widgets.values()) {
            if (widget instanceof AbstractWidget w) {
                addWidget.accept(w);
            }
        }
    }

    public void updateBeforeRender() {
        for (Object widget : widgets.values()) {
            if (widget instanceof ICompositeWidget w) {
                w.updateBeforeRender();
            }
        }
    }
}
