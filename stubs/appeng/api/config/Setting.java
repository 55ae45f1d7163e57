// Stand-in for AE2's Setting: a named machine setting with its enum values.
package appeng.api.config;

import java.util.Arrays;
import java.util.List;

public final class Setting<T extends Enum<T>> {
    private final String name;
    private final Class<T> enumClass;

    public Setting(String name, Class<T> enumClass) {
        this.name = name;
        this.enumClass = enumClass;
    }

    public String getName() {
        return name;
    }

    public Class<T> getEnumClass() {
        return enumClass;
    }

    public List<T> getValues() {
        return Arrays.asList(enumClass.getEnumConstants());
    }

    /** Parses a saved value; null if it is not one of this setting's values. */
    public T fromString(String value) {
        for (T v : enumClass.getEnumConstants()) {
            if (v.name().equals(value)) {
                return v;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
