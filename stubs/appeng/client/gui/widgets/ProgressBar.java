// Stand-in for AE2's ProgressBar: shows a menu's progress; its tooltip is the full message or current/max.
package appeng.client.gui.widgets;

import appeng.client.gui.style.Blitter;
import appeng.menu.interfaces.IProgressProvider;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class ProgressBar extends AbstractWidget {
    public enum Direction { HORIZONTAL, VERTICAL }

    private final IProgressProvider source;
    private Component fullMsg;

    /**
     * The blitter and direction are ignored here; AE2 keeps them to draw the bar's filled part.
     */
    public ProgressBar(IProgressProvider source, Blitter blitter, Direction direction) {
        this.source = source;
    }

    public void setFullMsg(Component msg) {
        this.fullMsg = msg;
    }

    public List<Component> getTooltipMessage() {
        return List.of(fullMsg != null ? fullMsg
                : Component.literal(source.getCurrentProgress() + " / " + source.getMaxProgress()));
    }
}
