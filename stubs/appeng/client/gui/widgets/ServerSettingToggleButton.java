// Stand-in for AE2's ServerSettingToggleButton: sends the new value to the configurable host of the open menu.
package appeng.client.gui.widgets;

import appeng.api.config.Setting;
import appeng.api.util.IConfigurableObject;
import appeng.menu.AEBaseMenu;

import net.minecraft.client.Minecraft;

public class ServerSettingToggleButton<T extends Enum<T>> extends SettingToggleButton<T> {
    /** The "packet" is applied at once: client and server are one process. */
    public ServerSettingToggleButton(Setting<T> setting, T value) {
        super(setting, value, btn -> {
            var player = Minecraft.getInstance().player;
            if (player != null && player.containerMenu instanceof AEBaseMenu menu
                    && menu.getTarget() instanceof IConfigurableObject host) {
                host.getConfigManager().putSetting(setting, btn.getCurrentValue());
            }
        });
    }
}
