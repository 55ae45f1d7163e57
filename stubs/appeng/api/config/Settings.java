// Stand-in for AE2's Settings: the machine settings the mod uses.
package appeng.api.config;

public final class Settings {
    public static final Setting<YesNo> AUTO_EXPORT = new Setting<>("auto_export", YesNo.class);

    private Settings() {
    }
}
