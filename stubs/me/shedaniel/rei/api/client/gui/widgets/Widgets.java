// Stand-in for REI's Widgets: makes the widgets of a shown display.
package me.shedaniel.rei.api.client.gui.widgets;

import me.shedaniel.math.Point;
import me.shedaniel.math.Rectangle;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Base, arrow and drawable widgets ignore their arguments here, drawing nothing, unlike REI's.
 */
public final class Widgets {
    public interface DrawableConsumer {
        void render(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta);
    }

    private Widgets() {
    }

    public static Widget createRecipeBase(Rectangle bounds) {
        return new Widget();
    }

    public static Slot createSlot(Point point) {
        return new Slot(point);
    }

    public static Widget createArrow(Point point) {
        return new Widget();
    }

    public static Widget createDrawableWidget(DrawableConsumer drawable) {
        return new Widget();
    }

    public static Label createLabel(Point point, Component text) {
        return new Label(point, text);
    }
}
