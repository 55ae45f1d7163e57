// Stand-in for REI's EntryIngredient: one slot's alternatives.
package me.shedaniel.rei.api.common.entry;

import java.util.ArrayList;

public class EntryIngredient extends ArrayList<EntryStack<?>> {
}
