// Stand-in for AE2's ActionButton: an icon button that runs an action.
package appeng.client.gui.widgets;

import appeng.api.config.ActionItems;
import appeng.util.Icon;

import java.util.function.Consumer;

public class ActionButton extends IconButton {
    private final ActionItems action;

    public ActionButton(ActionItems action, Consumer<ActionItems> onPress) {
        super(btn -> onPress.accept(action));
        this.action = action;
    }

    @Override
    protected Icon getIcon() {
        return Icon.CYCLE_PROCESSING_OUTPUT;
    }
}
