// Stand-in for Minecraft's TagValueInput: a ValueInput reading from a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

public class TagValueInput implements ValueInput {
    private final ProblemReporter reporter;
    private final HolderLookup.Provider lookup;
    private final CompoundTag tag;

    private TagValueInput(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) {
        this.reporter = reporter;
        this.lookup = lookup;
        this.tag = tag;
    }

    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider lookup, CompoundTag tag) {
        return new TagValueInput(reporter, lookup, tag);
    }

    private Optional<NumericTag> number(String key) {
        return tag.get(key) instanceof NumericTag n ? Optional.of(n) : Optional.empty();
    }

    @Override public Optional<Integer> getInt(String key) { return tag.getInt(key); }
    @Override public Optional<Long> getLong(String key) { return tag.getLong(key); }
    @Override public Optional<String> getString(String key) { return tag.getString(key); }

    @Override
    public Optional<int[]> getIntArray(String key) {
        // Int arrays are read only from a list of numeric tags, which matches this stub's writer.
        // Minecraft's TagValueInput reads them from an int array tag.
        if (!(tag.get(key) instanceof ListTag list)) return Optional.empty();
        int[] out = new int[list.size()];
        for (int i = 0; i < out.length; i++) {
            if (!(list.get(i) instanceof NumericTag n)) return Optional.empty();
            out[i] = n.intValue();
        }
        return Optional.of(out);
    }

    @Override public int getIntOr(String key, int def) { return tag.getIntOr(key, def); }
    @Override public long getLongOr(String key, long def) { return tag.getLongOr(key, def); }
    @Override public boolean getBooleanOr(String key, boolean def) { return tag.getBooleanOr(key, def); }
    @Override public String getStringOr(String key, String def) { return tag.getStringOr(key, def); }
    @Override public double getDoubleOr(String key, double def) { return tag.getDoubleOr(key, def); }
    @Override public float getFloatOr(String key, float def) { return tag.getFloatOr(key, def); }
    @Override public short getShortOr(String key, short def) { return number(key).map(n -> (short) n.intValue()).orElse(def); }
    @Override public byte getByteOr(String key, byte def) { return tag.getByteOr(key, def); }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag value = tag.get(key);
        if (value == null) return Optional.empty();
        // The lookup is not used here: values are decoded through JSON with no registry context.
        // Minecraft decodes the tag directly with registry-aware ops built from the lookup.
        DataResult<T> result = codec.parse(NbtOps.toJson(value));
        if (result.isError()) {
            reporter.report(() -> "Failed to decode " + key + ": " + result.errorMessage().orElse("?"));
        }
        return result.result();
    }

    @Override
    public Optional<ValueInput> child(String key) {
        return tag.getCompound(key).map(c -> new TagValueInput(reporter.forChild(() -> key), lookup, c));
    }

    @Override
    public ValueInput childOrEmpty(String key) {
        return child(key).orElseGet(() -> new TagValueInput(reporter, lookup, new CompoundTag()));
    }

    @Override
    public Optional<ValueInputList> childrenList(String key) {
        return tag.getList(key).map(list -> {
            List<ValueInput> children = new ArrayList<>();
            for (Tag t : list) {
                if (t instanceof CompoundTag c) children.add(new TagValueInput(reporter.forChild(() -> key), lookup, c));
            }
            return new ValueInputList() {
                @Override public boolean isEmpty() { return children.isEmpty(); }
                @Override public Stream<ValueInput> stream() { return children.stream(); }
                @Override public Iterator<ValueInput> iterator() { return children.iterator(); }
            };
        });
    }

    @Override
    public ValueInputList childrenListOrEmpty(String key) {
        return childrenList(key).orElseGet(() -> new ValueInputList() {
            @Override public boolean isEmpty() { return true; }
            @Override public Stream<ValueInput> stream() { return Stream.empty(); }
            @Override public Iterator<ValueInput> iterator() { return List.<ValueInput>of().iterator(); }
        });
    }

    @Override
    public <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec) {
        return tag.getList(key).map(list -> {
            List<T> values = new ArrayList<>();
            for (Tag t : list) {
                DataResult<T> result = codec.parse(NbtOps.toJson(t));
                result.result().ifPresent(values::add);
                if (result.isError()) {
                    reporter.report(() -> "Failed to decode an entry of " + key + ": " + result.errorMessage().orElse("?"));
                }
            }
            return typed(values);
        });
    }

    @Override
    public <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec) {
        return list(key, codec).orElseGet(() -> typed(new ArrayList<>()));
    }

    private static <T> TypedInputList<T> typed(List<T> values) {
        return new TypedInputList<T>() {
            @Override public boolean isEmpty() { return values.isEmpty(); }
            @Override public Stream<T> stream() { return values.stream(); }
            @Override public Iterator<T> iterator() { return values.iterator(); }
        };
    }

    @Override
    public HolderLookup.Provider lookup() {
        return lookup;
    }
}
