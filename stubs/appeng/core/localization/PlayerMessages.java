// Stand-in for AE2's PlayerMessages: chat messages AE2 sends to players.
package appeng.core.localization;

import net.minecraft.network.chat.Component;

public enum PlayerMessages {
    OnlyEmptyCellsCanBeDisassembled;

    public Component text() {
        return Component.translatable("chat.ae2." + name());
    }
}
