// Stand-in for FML's ModConfig: one config file of a mod, with its spec.
package net.neoforged.fml.config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    public enum Type {
        COMMON,
        CLIENT,
        SERVER,
        STARTUP;

        public String extension() { return name().toLowerCase(java.util.Locale.ROOT); }
    }

    private final Type type;
    private final ModConfigSpec spec;
    private final String modId;

    public ModConfig(Type type, ModConfigSpec spec, String modId) {
        this.type = type;
        this.spec = spec;
        this.modId = modId;
    }

    public Type getType() { return type; }
    public ModConfigSpec getSpec() { return spec; }
    public String getModId() { return modId; }
    public String getFileName() { return modId + "-" + type.extension() + ".toml"; }

    /** Reads the file into the spec; writes it with the defaults when absent, or corrected when a value was refused. */
    public void load(Path configDir) throws IOException {
        Path file = configDir.resolve(getFileName());
        boolean rewrite = true;
        if (Files.exists(file)) {
            rewrite = spec.acceptToml(Files.readString(file));
        }
        if (rewrite) {
            Files.createDirectories(configDir);
            Files.writeString(file, spec.toToml());
        }
    }
}
