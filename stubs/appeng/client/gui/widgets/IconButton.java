// Stand-in for AE2's IconButton: a small button showing an AE2 icon, with a tooltip.
package appeng.client.gui.widgets;

import appeng.util.Icon;

import java.util.List;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public abstract class IconButton extends Button {
    /**
     * Stored only: this stub draws nothing, whereas AE2 uses both flags when drawing the button.
     */
    private boolean halfSize;
    private boolean disableBackground;

    public IconButton(OnPress onPress) {
        super(onPress);
    }

    protected abstract Icon getIcon();

    public List<Component> getTooltipMessage() {
        return List.of(getMessage());
    }

    public void setVisibility(boolean visible) {
        this.visible = visible;
        this.active = visible;
    }

    public void setHalfSize(boolean halfSize) {
        this.halfSize = halfSize;
    }

    public void setDisableBackground(boolean disableBackground) {
        this.disableBackground = disableBackground;
    }
}
