// Stand-in for AE2's config manager implementation: a map from setting to value.
package appeng.api.util;

import appeng.api.config.Setting;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

final class ConfigManager implements IConfigManager {
    private final Map<Setting<?>, Enum<?>> settings;
    private final IConfigManagerListener listener;

    ConfigManager(Map<Setting<?>, Enum<?>> defaults, IConfigManagerListener listener) {
        this.settings = new LinkedHashMap<>(defaults);
        this.listener = listener;
    }

    @Override
    public Set<Setting<?>> getSettings() {
        return Collections.unmodifiableSet(settings.keySet());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Enum<T>> T getSetting(Setting<T> setting) {
        if (!settings.containsKey(setting)) {
            throw new IllegalArgumentException("Setting not registered: " + setting);
        }
        return (T) settings.get(setting);
    }

    @Override
    public <T extends Enum<T>> void putSetting(Setting<T> setting, T value) {
        if (!settings.containsKey(setting)) {
            throw new IllegalArgumentException("Setting not registered: " + setting);
        }
        if (settings.put(setting, value) != value && listener != null) {
            listener.onSettingChanged(this, setting);
        }
    }

    @Override
    public void writeToNBT(ValueOutput output) {
        for (var e : settings.entrySet()) {
            output.putString(e.getKey().getName(), e.getValue().name());
        }
    }

    @Override
    public void readFromNBT(ValueInput input) {
        for (var e : settings.entrySet()) {
            String saved = input.getStringOr(e.getKey().getName(), null);
            if (saved != null) {
                Enum<?> value = e.getKey().fromString(saved);
                if (value != null) {
                    e.setValue(value);
                }
            }
        }
    }
}
