// Stand-in for Minecraft's Screen: a titled GUI screen holding its widgets.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

public class Screen {
    protected final Component title;
    protected final Font font = Minecraft.getInstance().font;
    public int width = 427;
    public int height = 240;
    private final List<AbstractWidget> children = new ArrayList<>();
    private boolean initialized;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    protected void init() {
    }

    /** Called when the screen is shown; widgets added in the constructor stay, a later call rebuilds them all. */
    public final void init(int width, int height) {
        this.width = width;
        this.height = height;
        if (initialized) {
            children.clear();
        }
        initialized = true;
        init();
    }

    public List<AbstractWidget> children() {
        return Collections.unmodifiableList(children);
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
    }
}
