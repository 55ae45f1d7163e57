// Stand-in for AE2's TabButton: a tab with an item icon that can show as selected.
package appeng.client.gui.widgets;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

public class TabButton extends Button {
    public enum Style { CORNER, BOX, HORIZONTAL }

    /**
     * Stored only: AE2 draws the icon in the set style, but this stub draws nothing.
     */
    private final ItemStack icon;
    private Style style = Style.BOX;
    private boolean selected;

    public TabButton(ItemStack icon, Component message, OnPress onPress) {
        super(onPress);
        this.icon = icon;
        setMessage(message);
    }

    public void setStyle(Style style) {
        this.style = style;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
