// Stand-in for REI's InputIngredient: a display input's alternatives and the input slot they go to.
package me.shedaniel.rei.api.common.entry;

import java.util.List;

public final class InputIngredient<T> {
    private final int displayIndex;
    private final int index;
    private final List<T> stacks;

    private InputIngredient(int displayIndex, int index, List<T> stacks) {
        this.displayIndex = displayIndex;
        this.index = index;
        this.stacks = stacks;
    }

    public static <T> InputIngredient<T> of(int displayIndex, int index, List<T> stacks) {
        return new InputIngredient<>(displayIndex, index, stacks);
    }

    public int getDisplayIndex() {
        return displayIndex;
    }

    /** The input slot it goes to. */
    public int getIndex() {
        return index;
    }

    public List<T> get() {
        return stacks;
    }
}
