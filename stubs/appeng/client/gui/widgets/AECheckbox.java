// Stand-in for AE2's AECheckbox: a checkbox; a press toggles it and runs its callback and change listener.
package appeng.client.gui.widgets;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class AECheckbox extends AbstractWidget {
    private final Runnable onPress;
    private Runnable changeListener;
    private boolean selected;

    public AECheckbox(Component message, Runnable onPress) {
        this.onPress = onPress;
        setMessage(message);
    }

    public boolean isSelected() {
        return selected;
    }

    /** Sets the box without running the listener. */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setChangeListener(Runnable changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    public void onPress() {
        selected = !selected;
        onPress.run();
        if (changeListener != null) {
            changeListener.run();
        }
    }
}
