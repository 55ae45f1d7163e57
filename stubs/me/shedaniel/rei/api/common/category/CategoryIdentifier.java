// Stand-in for REI's CategoryIdentifier: a category's id, typed by its display; equal by id.
package me.shedaniel.rei.api.common.category;

import me.shedaniel.rei.api.common.display.Display;
import net.minecraft.resources.Identifier;

/**
 * A final class here; REI's is an interface with more factories and accessors.
 */
public final class CategoryIdentifier<T extends Display> {
    private final Identifier id;

    private CategoryIdentifier(Identifier id) {
        this.id = id;
    }

    public static <T extends Display> CategoryIdentifier<T> of(Identifier id) {
        return new CategoryIdentifier<>(id);
    }

    public Identifier getIdentifier() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CategoryIdentifier<?> other && other.id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
