// Stand-in for Minecraft's ValueOutput: where a block entity (or part) writes its saved values.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import org.jetbrains.annotations.Nullable;

public interface ValueOutput {
    void putInt(String key, int value);

    void putLong(String key, long value);

    void putBoolean(String key, boolean value);

    void putString(String key, String value);

    void putDouble(String key, double value);

    void putFloat(String key, float value);

    void putShort(String key, short value);

    void putByte(String key, byte value);

    void putIntArray(String key, int[] value);

    /** Writes the value through the codec; a value the codec refuses is left out. */
    <T> void store(String key, Codec<T> codec, T value);

    default <T> void storeNullable(String key, Codec<T> codec, @Nullable T value) {
        if (value != null) {
            store(key, codec, value);
        }
    }

    ValueOutput child(String key);

    ValueOutputList childrenList(String key);

    <T> TypedOutputList<T> list(String key, Codec<T> codec);

    void discard(String key);

    boolean isEmpty();

    /** A list of child outputs. */
    interface ValueOutputList {
        ValueOutput addChild();

        void discardLast();

        boolean isEmpty();
    }

    /** A list of values written through one codec. */
    interface TypedOutputList<T> {
        void add(T value);

        boolean isEmpty();
    }
}
