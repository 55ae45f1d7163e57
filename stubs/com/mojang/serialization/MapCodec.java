// Stand-in for DataFixerUpper's MapCodec: reads some fields of a gson JsonObject and writes them back.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Function;
import java.util.function.Supplier;

/** decode(JsonObject) reads the value from the object's fields; encode(value) returns a new JsonObject with them. */
public interface MapCodec<A> {

    DataResult<A> decode(JsonObject json);

    DataResult<JsonObject> encode(A value);

    /** A map codec from a decode function and an encode function. */
    static <A> MapCodec<A> of(Function<JsonObject, DataResult<A>> decoder, Function<A, DataResult<JsonObject>> encoder) {
        return new MapCodec<A>() {
            @Override
            public DataResult<A> decode(JsonObject json) {
                if (json == null) {
                    return DataResult.error(() -> "No JSON object");
                }
                return decoder.apply(json);
            }

            @Override
            public DataResult<JsonObject> encode(A value) {
                return encoder.apply(value);
            }
        };
    }

    /** Always decodes to the same value and writes nothing. */
    static <A> MapCodec<A> unit(A value) {
        return unit(() -> value);
    }

    /** Decodes to a value from the supplier (called on each decode) and writes nothing. */
    static <A> MapCodec<A> unit(Supplier<A> value) {
        return of(json -> DataResult.success(value.get()), v -> DataResult.success(new JsonObject()));
    }

    /** This codec as one field of a record built with RecordCodecBuilder. */
    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }

    /** A Codec that reads and writes a whole JSON object with this map codec. */
    default Codec<A> codec() {
        MapCodec<A> self = this;
        return Codec.of(json -> json.isJsonObject()
                        ? self.decode(json.getAsJsonObject())
                        : DataResult.error(() -> "Not a JSON object: " + json),
                value -> self.encode(value).map(o -> (JsonElement) o));
    }

    default <S> MapCodec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        MapCodec<A> self = this;
        return of(json -> self.decode(json).map(to), value -> self.encode(from.apply(value)));
    }

    @SuppressWarnings("unchecked")
    default <S> MapCodec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                     Function<? super S, ? extends DataResult<? extends A>> from) {
        MapCodec<A> self = this;
        return of(json -> self.decode(json).flatMap(a -> (DataResult<S>) to.apply(a)),
                value -> ((DataResult<A>) from.apply(value)).flatMap(self::encode));
    }
}
