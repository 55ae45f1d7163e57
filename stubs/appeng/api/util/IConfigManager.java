// Stand-in for AE2's IConfigManager: a machine's settings with their current values.
package appeng.api.util;

import appeng.api.config.Setting;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public interface IConfigManager {
    Set<Setting<?>> getSettings();

    <T extends Enum<T>> T getSetting(Setting<T> setting);

    <T extends Enum<T>> void putSetting(Setting<T> setting, T value);

    /** Writes each setting under its name. */
    void writeToNBT(ValueOutput output);

    /** Reads the settings written by writeToNBT; absent or unknown values keep the current value. */
    void readFromNBT(ValueInput input);

    static Builder builder(IConfigManagerListener listener) {
        return new Builder(listener);
    }

    final class Builder {
        private final IConfigManagerListener listener;
        private final Map<Setting<?>, Enum<?>> settings = new LinkedHashMap<>();

        private Builder(IConfigManagerListener listener) {
            this.listener = listener;
        }

        public <T extends Enum<T>> Builder registerSetting(Setting<T> setting, T defaultValue) {
            settings.put(setting, defaultValue);
            return this;
        }

        public IConfigManager build() {
            return new ConfigManager(settings, listener);
        }
    }
}
