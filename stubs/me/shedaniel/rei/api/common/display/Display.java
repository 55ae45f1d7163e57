// Stand-in for REI's Display: a recipe as REI shows it.
package me.shedaniel.rei.api.common.display;

import java.util.List;
import java.util.Optional;

import me.shedaniel.rei.api.common.category.CategoryIdentifier;
import me.shedaniel.rei.api.common.entry.EntryIngredient;
import net.minecraft.resources.Identifier;

public interface Display {
    List<EntryIngredient> getInputEntries();

    List<EntryIngredient> getOutputEntries();

    CategoryIdentifier<?> getCategoryIdentifier();

    default Optional<Identifier> getDisplayLocation() {
        return Optional.empty();
    }

    /** How the display is sent between server and client; null when it is not sent. */
    DisplaySerializer<? extends Display> getSerializer();
}
