// Stand-in for REI's slot widget: entries at a point, marked as input or output.
package me.shedaniel.rei.api.client.gui.widgets;

import me.shedaniel.math.Point;
import me.shedaniel.rei.api.common.entry.EntryIngredient;

public class Slot extends Widget {
    public final Point point;
    public final EntryIngredient entries = new EntryIngredient();
    public boolean input;
    public boolean output;

    public Slot(Point point) {
        this.point = point;
    }

    public Slot entries(EntryIngredient stacks) {
        entries.addAll(stacks);
        return this;
    }

    public Slot markInput() {
        input = true;
        return this;
    }

    public Slot markOutput() {
        output = true;
        return this;
    }
}
