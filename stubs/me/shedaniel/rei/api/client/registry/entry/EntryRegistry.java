// Stand-in for REI's EntryRegistry: the entry list REI shows.
package me.shedaniel.rei.api.client.registry.entry;

import java.util.function.Predicate;

import me.shedaniel.rei.api.common.entry.EntryStack;

public interface EntryRegistry {
    void removeEntryIf(Predicate<EntryStack<?>> predicate);
}
