// Stand-in for Minecraft's Registry (and its mapped implementation): values bound to ids, with tags.
package net.minecraft.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class Registry<T> implements Iterable<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Identifier defaultId;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> idByValue = new LinkedHashMap<>();
    private final Map<TagKey<T>, List<T>> tags = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this(key, null);
    }

    /** A registry whose lookups of unknown ids give the value bound to defaultId (as the item registry gives air). */
    public Registry(ResourceKey<? extends Registry<T>> key, Identifier defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public ResourceKey<? extends Registry<T>> key() { return key; }

    public Holder.Reference<T> register(Identifier id, T value) {
        if (byId.containsKey(id)) {
            throw new IllegalStateException("Duplicate registration " + id + " in " + key.identifier());
        }
        @SuppressWarnings("unchecked")
        Holder.Reference<T> ref = new Holder.Reference<>(this, ResourceKey.create((ResourceKey<Registry<T>>) key, id), value);
        byId.put(id, ref);
        // If the value is already registered under another id, it is accepted here and remapped to
        // the new id, whereas Minecraft's registry throws on a duplicate value.
        idByValue.put(value, id);
        return ref;
    }

    public T getValue(Identifier id) {
        Holder.Reference<T> ref = id == null ? null : byId.get(id);
        if (ref == null) {
            ref = defaultId == null ? null : byId.get(defaultId);
        }
        return ref == null ? null : ref.value();
    }

    public T getValue(ResourceKey<T> key) {
        return getValue(key.identifier());
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }

    public Identifier getKey(T value) {
        Identifier id = idByValue.get(value);
        return id != null ? id : defaultId;
    }

    public Optional<ResourceKey<T>> getResourceKey(T value) {
        Identifier id = idByValue.get(value);
        return id == null ? Optional.empty() : Optional.of(byId.get(id).key());
    }

    public boolean containsKey(Identifier id) { return byId.containsKey(id); }

    public Set<Identifier> keySet() { return byId.keySet(); }

    public Stream<T> stream() { return idByValue.keySet().stream(); }

    public int size() { return byId.size(); }

    @Override
    public Iterator<T> iterator() { return idByValue.keySet().iterator(); }

    /** Binds a tag to its members, as the tag loader does. */
    public void bindTag(TagKey<T> tag, List<T> members) {
        tags.put(tag, new ArrayList<>(members));
    }

    public boolean isInTag(TagKey<T> tag, T value) {
        List<T> members = tags.get(tag);
        return members != null && members.contains(value);
    }

    public Optional<HolderSet.Named<T>> get(TagKey<T> tag) {
        List<T> members = tags.get(tag);
        if (members == null) {
            return Optional.empty();
        }
        List<Holder<T>> holders = new ArrayList<>();
        for (T value : members) {
            holders.add(byId.get(idByValue.get(value)));
        }
        return Optional.of(new HolderSet.Named<>(tag, holders));
    }

    public HolderSet.Named<T> getOrThrow(TagKey<T> tag) {
        return get(tag).orElseThrow(() -> new IllegalStateException("Missing tag " + tag.location() + " in " + key.identifier()));
    }

    public Holder<T> wrapAsHolder(T value) {
        Identifier id = idByValue.get(value);
        return id != null ? byId.get(id) : Holder.direct(value);
    }
}
