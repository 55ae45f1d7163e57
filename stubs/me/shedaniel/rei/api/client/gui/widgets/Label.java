// Stand-in for REI's label widget: a text at a point (alignment and colours are drawing only).
package me.shedaniel.rei.api.client.gui.widgets;

import me.shedaniel.math.Point;
import net.minecraft.network.chat.Component;

public class Label extends Widget {
    public final Point point;
    public final Component text;

    public Label(Point point, Component text) {
        this.point = point;
        this.text = text;
    }

    public Label leftAligned() {
        return this;
    }

    public Label noShadow() {
        return this;
    }

    public Label color(int lightColor, int darkColor) {
        return this;
    }
}
