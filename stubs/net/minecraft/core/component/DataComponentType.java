// Stand-in for Minecraft's DataComponentType: the type of one piece of data on an item stack.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

public final class DataComponentType<T> {
    private final String name;
    private final Codec<T> codec;

    private DataComponentType(String name, Codec<T> codec) {
        this.name = name;
        this.codec = codec;
    }

    /** A built-in component, named for debugging. */
    public static <T> DataComponentType<T> of(String name) {
        return new DataComponentType<>(name, null);
    }

    public static <T> Builder<T> builder() {
        return new Builder<>();
    }

    public Codec<T> codec() { return codec; }

    @Override
    public String toString() { return name != null ? name : super.toString(); }

    public static final class Builder<T> {
        private Codec<T> codec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(Object streamCodec) {
            // Drops the stream codec, where Minecraft's builder keeps it for syncing the
            // component.
            return this;
        }

        public DataComponentType<T> build() {
            return new DataComponentType<>(null, codec);
        }
    }
}
