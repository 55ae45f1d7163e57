// Stand-in for NeoForge's ModConfigSpec: typed config entries in sections, read from and written to a TOML file.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.mojang.logging.LogUtils;
import org.slf4j.Logger;

/**
 * toToml and acceptToml take the place of the NightConfig file handling that NeoForge's
 * ModConfigSpec uses, which has no such methods.
 */
public class ModConfigSpec {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final List<Section> sections;
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<Section> sections, List<ConfigValue<?>> values) {
        this.sections = sections;
        this.values = values;
    }

    /** The file text with every section, comment and current value. */
    public String toToml() {
        StringBuilder out = new StringBuilder();
        String current = "";
        for (ConfigValue<?> v : values) {
            if (!v.section.equals(current)) {
                current = v.section;
                out.append('\n');
                for (Section s : sections) {
                    if (s.path.equals(current)) {
                        for (String line : s.comment) out.append("#").append(line).append('\n');
                    }
                }
                out.append('[').append(current).append("]\n");
            }
            for (String line : v.comment) out.append("\t#").append(line).append('\n');
            if (v.range != null) out.append("\t#Range: ").append(v.range).append('\n');
            out.append('\t').append(v.key).append(" = ").append(v.get()).append("\n\n");
        }
        return out.toString();
    }

    /**
     * Reads the file text. A value that is missing, malformed or out of range keeps the default;
     * the returned flag tells whether the file must be rewritten.
     */
    public boolean acceptToml(String text) {
        Map<String, String> raw = new HashMap<>();
        String section = "";
        // Each line is read on its own, so multi-line values, quoted keys and a comment after a
        // value are not understood, as NeoForge's TOML parser would understand them; such text
        // stays part of the raw value.
        for (String line : text.split("\n")) {
            String t = line.trim();
            if (t.isEmpty() || t.startsWith("#")) continue;
            if (t.startsWith("[") && t.endsWith("]")) {
                section = t.substring(1, t.length() - 1).trim();
                continue;
            }
            int eq = t.indexOf('=');
            if (eq > 0) raw.put(section + "." + t.substring(0, eq).trim(), t.substring(eq + 1).trim());
        }
        boolean corrected = false;
        for (ConfigValue<?> v : values) {
            String found = raw.get(v.section + "." + v.key);
            if (!v.accept(found)) {
                if (found != null) {
                    LOGGER.warn("Config value {}.{} = {} is invalid, using default {}", v.section, v.key, found, v.defaultValue);
                }
                corrected = true;
            }
        }
        return corrected;
    }

    private record Section(String path, List<String> comment) {}

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<Section> sections = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private List<String> pendingComment = List.of();

        public Builder comment(String... lines) {
            pendingComment = List.of(lines);
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            sections.add(new Section(String.join(".", path), pendingComment));
            pendingComment = List.of();
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public IntValue defineInRange(String key, int def, int min, int max) {
            return add(new IntValue(this, key, def, min, max));
        }

        public DoubleValue defineInRange(String key, double def, double min, double max) {
            return add(new DoubleValue(this, key, def, min, max));
        }

        public BooleanValue define(String key, boolean def) {
            return add(new BooleanValue(this, key, def));
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            pendingComment = List.of();
            return value;
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(sections), List.copyOf(values));
        }
    }

    public static class ConfigValue<T> {
        final String section;
        final String key;
        final List<String> comment;
        final T defaultValue;
        final String range;
        private final Function<String, T> parser;
        private T value;

        ConfigValue(Builder b, String key, T def, String range, Function<String, T> parser) {
            this.section = String.join(".", b.path);
            this.key = key;
            this.comment = b.pendingComment;
            this.defaultValue = def;
            this.range = range;
            this.parser = parser;
        }

        /** The loaded value, or the default before the file is read. */
        public T get() {
            // Before the file is read this returns the default, whereas NeoForge's get throws
            // IllegalStateException until the config is loaded.
            return value != null ? value : defaultValue;
        }

        public T getDefault() { return defaultValue; }

        public void set(T v) { value = v; }

        boolean accept(String raw) {
            T parsed = null;
            if (raw != null) {
                try {
                    parsed = parser.apply(raw);
                } catch (RuntimeException ignored) {
                    parsed = null;
                }
            }
            value = parsed;
            return parsed != null;
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder b, String key, int def, int min, int max) {
            super(b, key, def, "" + min + " ~ " + max, raw -> {
                int v = Integer.parseInt(raw);
                return v >= min && v <= max ? v : null;
            });
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder b, String key, double def, double min, double max) {
            super(b, key, def, "" + min + " ~ " + max, raw -> {
                double v = Double.parseDouble(raw);
                return v >= min && v <= max ? v : null;
            });
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder b, String key, boolean def) {
            super(b, key, def, null, raw -> raw.equals("true") ? Boolean.TRUE : raw.equals("false") ? Boolean.FALSE : null);
        }
    }
}
