// Stand-in for AE2's PatternEncodingTermScreen: the terminal screen with one tab and one panel per encoding mode.
package appeng.client.gui.me.items;

import appeng.client.gui.AEBaseScreen;
import appeng.client.gui.style.ScreenStyle;
import appeng.client.gui.widgets.TabButton;
import appeng.menu.me.items.PatternEncodingTermMenu;
import appeng.parts.encoding.EncodingMode;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class PatternEncodingTermScreen<C extends PatternEncodingTermMenu> extends AEBaseScreen<C> {
    private final Map<EncodingMode, EncodingModePanel> modePanels = new EnumMap<>(EncodingMode.class);
    private final Map<EncodingMode, TabButton> modeTabButtons = new EnumMap<>(EncodingMode.class);

    public PatternEncodingTermScreen(C menu, Inventory playerInventory, Component title, ScreenStyle style) {
        super(menu, playerInventory, title, style);
        for (EncodingMode mode : EncodingMode.values()) {
            // A bare panel here; AE2 builds a separate panel class for each mode.
            modePanels.put(mode, new EncodingModePanel());
            // No icon and the raw enum name as label here; AE2 shows a mode icon and a translated
            // name.
            modeTabButtons.put(mode, addToLeftToolbar(new TabButton(ItemStack.EMPTY, Component.literal(mode.name()), btn -> menu.setMode(mode))));
        }
    }

    /** The menu's mode shows its panel and selects its tab. */
    @Override
    protected void updateBeforeRender() {
        super.updateBeforeRender();
        for (EncodingMode mode : EncodingMode.values()) {
            modePanels.get(mode).setVisible(menu.getMode() == mode);
            modeTabButtons.get(mode).setSelected(menu.getMode() == mode);
        }
    }
}
