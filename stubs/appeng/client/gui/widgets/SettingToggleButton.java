// Stand-in for AE2's SettingToggleButton: shows a setting's value; a press moves to the next value.
package appeng.client.gui.widgets;

import appeng.api.config.Setting;
import appeng.util.Icon;

import java.util.List;

public class SettingToggleButton<T extends Enum<T>> extends IconButton {
    private final Setting<T> setting;
    private T currentValue;

    public SettingToggleButton(Setting<T> setting, T value, IHandler<SettingToggleButton<T>> onPress) {
        super(btn -> {
            @SuppressWarnings("unchecked")
            SettingToggleButton<T> self = (SettingToggleButton<T>) btn;
            List<T> values = setting.getValues();
            // Always steps to the next value, wrapping to the first; AE2 can also step backward.
            self.set(values.get((values.indexOf(self.currentValue) + 1) % values.size()));
            onPress.handle(self);
        });
        this.setting = setting;
        this.currentValue = value;
    }

    @FunctionalInterface
    public interface IHandler<B> {
        void handle(B button);
    }

    public Setting<T> getSetting() {
        return setting;
    }

    public T getCurrentValue() {
        return currentValue;
    }

    public void set(T value) {
        currentValue = value;
    }

    @Override
    protected Icon getIcon() {
        return null;
    }
}
