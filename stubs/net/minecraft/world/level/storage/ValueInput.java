// Stand-in for Minecraft's ValueInput: where a block entity (or part) reads its saved values.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import net.minecraft.core.HolderLookup;

import java.util.Optional;
import java.util.stream.Stream;

public interface ValueInput {
    Optional<Integer> getInt(String key);

    Optional<Long> getLong(String key);

    Optional<String> getString(String key);

    Optional<int[]> getIntArray(String key);

    int getIntOr(String key, int def);

    long getLongOr(String key, long def);

    boolean getBooleanOr(String key, boolean def);

    String getStringOr(String key, String def);

    double getDoubleOr(String key, double def);

    float getFloatOr(String key, float def);

    short getShortOr(String key, short def);

    byte getByteOr(String key, byte def);

    /** Reads the value through the codec; empty when absent or refused. */
    <T> Optional<T> read(String key, Codec<T> codec);

    Optional<ValueInput> child(String key);

    ValueInput childOrEmpty(String key);

    Optional<ValueInputList> childrenList(String key);

    ValueInputList childrenListOrEmpty(String key);

    <T> Optional<TypedInputList<T>> list(String key, Codec<T> codec);

    <T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec);

    HolderLookup.Provider lookup();

    /** A list of child inputs. */
    interface ValueInputList extends Iterable<ValueInput> {
        boolean isEmpty();

        Stream<ValueInput> stream();
    }

    /** A list of values read through one codec (entries the codec refuses are skipped). */
    interface TypedInputList<T> extends Iterable<T> {
        boolean isEmpty();

        Stream<T> stream();
    }
}
