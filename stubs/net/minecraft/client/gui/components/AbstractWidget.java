// Stand-in for Minecraft's AbstractWidget: a positioned GUI element with a message; a click presses it.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    private Component message = Component.literal("");
    public boolean visible = true;
    public boolean active = true;

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    /** What a left click on an active, visible widget does. */
    public void onPress() {
    }
}
