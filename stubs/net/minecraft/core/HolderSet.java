// Stand-in for Minecraft's HolderSet: a set of registered values, e.g. the members of a tag.
package net.minecraft.core;

import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.tags.TagKey;

public interface HolderSet<T> extends Iterable<Holder<T>> {
    List<Holder<T>> holders();

    default int size() { return holders().size(); }
    default Stream<Holder<T>> stream() { return holders().stream(); }
    default boolean contains(Holder<T> holder) { return holders().stream().anyMatch(h -> h.value() == holder.value()); }
    @Override default Iterator<Holder<T>> iterator() { return holders().iterator(); }
    /** The tag this set stands for; empty for a direct set. */
    default Optional<TagKey<T>> unwrapKey() { return Optional.empty(); }

    @SafeVarargs
    static <T> HolderSet<T> direct(Holder<T>... holders) {
        List<Holder<T>> list = List.of(holders);
        return () -> list;
    }

    /** The members of a tag. */
    record Named<T>(TagKey<T> key, List<Holder<T>> holders) implements HolderSet<T> {
        @Override
        public Optional<TagKey<T>> unwrapKey() {
            return Optional.of(key);
        }
    }
}
