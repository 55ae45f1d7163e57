// Stand-in for Minecraft's TagValueOutput: a ValueOutput writing into a CompoundTag.
package net.minecraft.world.level.storage;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.ByteTag;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.util.ProblemReporter;

public class TagValueOutput implements ValueOutput {
    private final ProblemReporter reporter;
    private final CompoundTag tag;

    private TagValueOutput(ProblemReporter reporter, CompoundTag tag) {
        this.reporter = reporter;
        this.tag = tag;
    }

    /**
     * The registries argument is ignored, and store encodes without registry context. Minecraft's
     * createWithContext uses the registries to build registry-aware ops for codec encoding.
     */
    public static TagValueOutput createWithContext(ProblemReporter reporter, HolderLookup.Provider registries) {
        return new TagValueOutput(reporter, new CompoundTag());
    }

    public static TagValueOutput createWithoutContext(ProblemReporter reporter) {
        return new TagValueOutput(reporter, new CompoundTag());
    }

    /** The tag written so far (the same object, later writes show in it). */
    public CompoundTag buildResult() {
        return tag;
    }

    @Override public void putInt(String key, int value) { tag.putInt(key, value); }
    @Override public void putLong(String key, long value) { tag.putLong(key, value); }
    @Override public void putBoolean(String key, boolean value) { tag.putBoolean(key, value); }
    @Override public void putString(String key, String value) { tag.putString(key, value); }
    @Override public void putDouble(String key, double value) { tag.putDouble(key, value); }
    @Override public void putFloat(String key, float value) { tag.putFloat(key, value); }
    /**
     * Shorts are stored as an int tag here. Minecraft stores a short tag.
     */
    @Override public void putShort(String key, short value) { tag.putInt(key, value); }
    @Override public void putByte(String key, byte value) { tag.put(key, ByteTag.valueOf(value)); }

    @Override
    public void putIntArray(String key, int[] value) {
        // Stored as a list of int tags. Minecraft stores an int array tag.
        ListTag list = new ListTag();
        for (int v : value) list.add(IntTag.valueOf(v));
        tag.put(key, list);
    }

    @Override
    public <T> void store(String key, Codec<T> codec, T value) {
        DataResult<JsonElement> result = codec.encodeStart(value);
        if (result.isSuccess()) {
            tag.put(key, NbtOps.fromJson(result.getOrThrow()));
        } else {
            reporter.report(() -> "Failed to encode " + key + ": " + result.errorMessage().orElse("?"));
        }
    }

    @Override
    public ValueOutput child(String key) {
        CompoundTag child = new CompoundTag();
        tag.put(key, child);
        return new TagValueOutput(reporter.forChild(() -> key), child);
    }

    @Override
    public ValueOutputList childrenList(String key) {
        ListTag list = new ListTag();
        tag.put(key, list);
        return new ValueOutputList() {
            @Override
            public ValueOutput addChild() {
                CompoundTag child = new CompoundTag();
                list.add(child);
                return new TagValueOutput(reporter.forChild(() -> key + "[" + (list.size() - 1) + "]"), child);
            }

            @Override
            public void discardLast() {
                if (!list.isEmpty()) list.remove(list.size() - 1);
            }

            @Override
            public boolean isEmpty() {
                return list.isEmpty();
            }
        };
    }

    @Override
    public <T> TypedOutputList<T> list(String key, Codec<T> codec) {
        ListTag list = new ListTag();
        tag.put(key, list);
        return new TypedOutputList<T>() {
            @Override
            public void add(T value) {
                DataResult<JsonElement> result = codec.encodeStart(value);
                if (result.isSuccess()) {
                    list.add(NbtOps.fromJson(result.getOrThrow()));
                } else {
                    reporter.report(() -> "Failed to encode an entry of " + key + ": " + result.errorMessage().orElse("?"));
                }
            }

            @Override
            public boolean isEmpty() {
                return list.isEmpty();
            }
        };
    }

    @Override
    public void discard(String key) {
        tag.remove(key);
    }

    @Override
    public boolean isEmpty() {
        return tag.isEmpty();
    }
}
