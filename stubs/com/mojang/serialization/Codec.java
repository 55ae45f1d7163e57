// Stand-in for DataFixerUpper's Codec: reads a value from a gson JsonElement and writes it back.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

/** parse(JsonElement) decodes a value; encodeStart(value) encodes it to a new JsonElement. */
public interface Codec<A> {

    /**
     * Takes JSON directly, where DataFixerUpper's parse and encodeStart also take a DynamicOps,
     * such as JsonOps, for the format.
     */
    DataResult<A> parse(JsonElement json);

    DataResult<JsonElement> encodeStart(A value);

    /** A codec from a decode function and an encode function. */
    static <A> Codec<A> of(Function<JsonElement, DataResult<A>> decoder, Function<A, DataResult<JsonElement>> encoder) {
        // Arguments come decoder first, the reverse of DataFixerUpper's Codec.of(encoder,
        // decoder); a null input or value becomes an error here.
        return new Codec<A>() {
            @Override
            public DataResult<A> parse(JsonElement json) {
                if (json == null) {
                    return DataResult.error(() -> "No value");
                }
                return decoder.apply(json);
            }

            @Override
            public DataResult<JsonElement> encodeStart(A value) {
                if (value == null) {
                    return DataResult.error(() -> "Cannot encode null");
                }
                return encoder.apply(value);
            }
        };
    }

    // ---- primitives ----

    Codec<Boolean> BOOL = of(
            json -> json.isJsonPrimitive() && json.getAsJsonPrimitive().isBoolean()
                    ? DataResult.success(json.getAsBoolean())
                    : DataResult.error(() -> "Not a boolean: " + json),
            value -> DataResult.success(new JsonPrimitive(value)));

    Codec<String> STRING = of(
            json -> json.isJsonPrimitive() && json.getAsJsonPrimitive().isString()
                    ? DataResult.success(json.getAsString())
                    : DataResult.error(() -> "Not a string: " + json),
            value -> DataResult.success(new JsonPrimitive(value)));

    Codec<Integer> INT = of(
            json -> {
                BigDecimal n = Codecs.number(json);
                if (n == null) {
                    return DataResult.error(() -> "Not a number: " + json);
                }
                try {
                    // Needs an exact int, so 1.5 or 3000000000 fail here, while DataFixerUpper's
                    // INT takes any number through Number.intValue, so 1.5 there reads as 1.
                    return DataResult.success(n.intValueExact());
                } catch (ArithmeticException e) {
                    return DataResult.error(() -> "Not an int: " + json);
                }
            },
            value -> DataResult.success(new JsonPrimitive(value)));

    Codec<Long> LONG = of(
            json -> {
                BigDecimal n = Codecs.number(json);
                if (n == null) {
                    return DataResult.error(() -> "Not a number: " + json);
                }
                try {
                    // Needs an exact long; DataFixerUpper reads any number through
                    // Number.longValue, so 2.7 there gives 2.
                    return DataResult.success(n.longValueExact());
                } catch (ArithmeticException e) {
                    return DataResult.error(() -> "Not a long: " + json);
                }
            },
            value -> DataResult.success(new JsonPrimitive(value)));

    Codec<Double> DOUBLE = of(
            json -> Codecs.number(json) != null
                    ? DataResult.success(json.getAsDouble())
                    : DataResult.error(() -> "Not a number: " + json),
            value -> DataResult.success(new JsonPrimitive(value)));

    Codec<Float> FLOAT = of(
            json -> Codecs.number(json) != null
                    ? DataResult.success(json.getAsFloat())
                    : DataResult.error(() -> "Not a number: " + json),
            value -> DataResult.success(new JsonPrimitive(value)));

    /** An int codec that refuses values outside [min, max]. */
    static Codec<Integer> intRange(int min, int max) {
        return INT.validate(v -> v >= min && v <= max
                ? DataResult.success(v)
                : DataResult.error(() -> "Value " + v + " outside of range [" + min + ":" + max + "]"));
    }

    // ---- combinators ----

    /** A codec built on first use (for codecs that refer to each other or to late statics). */
    static <A> Codec<A> lazyInitialized(Supplier<Codec<A>> supplier) {
        return new Codec<A>() {
            private Codec<A> codec;

            private Codec<A> get() {
                if (codec == null) {
                    codec = Objects.requireNonNull(supplier.get(), "lazy codec");
                }
                return codec;
            }

            @Override
            public DataResult<A> parse(JsonElement json) {
                return get().parse(json);
            }

            @Override
            public DataResult<JsonElement> encodeStart(A value) {
                return get().encodeStart(value);
            }
        };
    }

    /** A JSON object whose keys are read by keyCodec (from a JSON string) and values by valueCodec. */
    static <K, V> Codec<Map<K, V>> unboundedMap(Codec<K> keyCodec, Codec<V> valueCodec) {
        return of(json -> {
            if (!json.isJsonObject()) {
                return DataResult.error(() -> "Not a JSON object: " + json);
            }
            Map<K, V> map = new LinkedHashMap<>();
            List<String> errors = new ArrayList<>();
            for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                DataResult<K> key = keyCodec.parse(new JsonPrimitive(e.getKey()));
                DataResult<V> value = valueCodec.parse(e.getValue());
                if (key.isError()) {
                    errors.add("key \"" + e.getKey() + "\": " + key.errorMessage().get());
                } else if (value.isError()) {
                    errors.add("key \"" + e.getKey() + "\": " + value.errorMessage().get());
                } else {
                    map.put(key.getOrThrow(), value.getOrThrow());
                }
            }
            if (!errors.isEmpty()) {
                return DataResult.error(() -> String.join("; ", errors));
            }
            return DataResult.success(Collections.unmodifiableMap(map));
        }, map -> {
            JsonObject out = new JsonObject();
            for (Map.Entry<K, V> e : map.entrySet()) {
                DataResult<JsonElement> key = keyCodec.encodeStart(e.getKey());
                if (key.isError()) {
                    return DataResult.error(() -> "key " + e.getKey() + ": " + key.errorMessage().get());
                }
                JsonElement k = key.getOrThrow();
                if (!k.isJsonPrimitive() || !k.getAsJsonPrimitive().isString()) {
                    return DataResult.error(() -> "Map key is not a string: " + k);
                }
                DataResult<JsonElement> value = valueCodec.encodeStart(e.getValue());
                if (value.isError()) {
                    return DataResult.error(() -> "key " + k.getAsString() + ": " + value.errorMessage().get());
                }
                out.add(k.getAsString(), value.getOrThrow());
            }
            return DataResult.success(out);
        });
    }

    /** Decodes with primary, falling back to alternative; encodes with primary. */
    static <A> Codec<A> withAlternative(Codec<A> primary, Codec<? extends A> alternative) {
        return of(json -> {
            DataResult<A> first = primary.parse(json);
            if (first.isSuccess()) {
                return first;
            }
            DataResult<? extends A> second = alternative.parse(json);
            if (second.isSuccess()) {
                return DataResult.success(second.getOrThrow());
            }
            return DataResult.error(() -> first.errorMessage().get() + "; " + second.errorMessage().get());
        }, primary::encodeStart);
    }

    /** A required field: missing (or JSON null) is an error naming the field. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return MapCodec.of(obj -> {
            JsonElement e = obj.get(name);
            // The message differs from DataFixerUpper, which reports "No key" plus the field name
            // and the map it searched.
            if (e == null || e.isJsonNull()) {
                return DataResult.error(() -> "Missing required field \"" + name + "\"");
            }
            return self.parse(e).mapError(m -> "Field \"" + name + "\": " + m);
        }, value -> self.encodeStart(value)
                .mapError(m -> "Field \"" + name + "\": " + m)
                .map(e -> {
                    JsonObject out = new JsonObject();
                    out.add(name, e);
                    return out;
                }));
    }

    /** An optional field: missing (or JSON null) gives Optional.empty(); a present but bad value is an error. */
    default MapCodec<Optional<A>> optionalFieldOf(String name) {
        Codec<A> self = this;
        return MapCodec.of(obj -> {
            JsonElement e = obj.get(name);
            if (e == null || e.isJsonNull()) {
                return DataResult.success(Optional.empty());
            }
            return self.parse(e).mapError(m -> "Field \"" + name + "\": " + m).map(Optional::of);
        }, value -> {
            if (value == null || value.isEmpty()) {
                return DataResult.success(new JsonObject());
            }
            return self.encodeStart(value.get())
                    .mapError(m -> "Field \"" + name + "\": " + m)
                    .map(e -> {
                        JsonObject out = new JsonObject();
                        out.add(name, e);
                        return out;
                    });
        });
    }

    /** An optional field with a default: missing gives the default; a value equal to the default is not written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        MapCodec<Optional<A>> optional = optionalFieldOf(name);
        return MapCodec.of(obj -> optional.decode(obj).map(o -> o.orElse(defaultValue)),
                value -> optional.encode(Objects.equals(value, defaultValue) ? Optional.empty() : Optional.ofNullable(value)));
    }

    /** A JSON array of values; the first bad elements make the whole list an error. */
    default Codec<List<A>> listOf() {
        Codec<A> self = this;
        return of(json -> {
            if (!json.isJsonArray()) {
                return DataResult.error(() -> "Not a JSON array: " + json);
            }
            JsonArray array = json.getAsJsonArray();
            List<A> list = new ArrayList<>(array.size());
            List<String> errors = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                int index = i;
                DataResult<A> r = self.parse(array.get(i));
                if (r.isError()) {
                    errors.add("Element " + index + ": " + r.errorMessage().get());
                } else {
                    list.add(r.getOrThrow());
                }
            }
            if (!errors.isEmpty()) {
                return DataResult.error(() -> String.join("; ", errors));
            }
            return DataResult.success(Collections.unmodifiableList(list));
        }, list -> {
            JsonArray out = new JsonArray();
            int i = 0;
            for (A value : list) {
                int index = i++;
                DataResult<JsonElement> r = self.encodeStart(value);
                if (r.isError()) {
                    return DataResult.error(() -> "Element " + index + ": " + r.errorMessage().get());
                }
                out.add(r.getOrThrow());
            }
            return DataResult.success(out);
        });
    }

    /** Maps both ways; an exception thrown by {@code to} while decoding becomes an error. */
    default <S> Codec<S> xmap(Function<? super A, ? extends S> to, Function<? super S, ? extends A> from) {
        return flatXmap(a -> {
            // A RuntimeException from to becomes an error result here; DataFixerUpper's xmap does
            // not catch it, so there it leaves parse as an exception.
            try {
                return DataResult.success(to.apply(a));
            } catch (RuntimeException e) {
                return DataResult.error(() -> String.valueOf(e.getMessage()));
            }
        }, s -> DataResult.success(from.apply(s)));
    }

    /** Decoding may fail through {@code to}; encoding cannot fail. */
    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        return flatXmap(to, s -> DataResult.success(from.apply(s)));
    }

    /** Decoding cannot fail; encoding may fail through {@code from}. */
    default <S> Codec<S> flatComapMap(Function<? super A, ? extends S> to, Function<? super S, ? extends DataResult<? extends A>> from) {
        return flatXmap(a -> DataResult.success(to.apply(a)), from);
    }

    /** Maps both ways, each side may fail. */
    default <S> Codec<S> flatXmap(Function<? super A, ? extends DataResult<? extends S>> to,
                                  Function<? super S, ? extends DataResult<? extends A>> from) {
        Codec<A> self = this;
        return of(json -> self.parse(json).flatMap(a -> Codecs.widen(to.apply(a))),
                value -> Codecs.<A>widen(from.apply(value)).flatMap(self::encodeStart));
    }

    /** Keeps the type; decoded and encoded values are checked by {@code check}. */
    default Codec<A> validate(Function<A, DataResult<A>> check) {
        return flatXmap(check, check);
    }

    /** Small helpers for the default methods (not part of the API). */
    final class Codecs {
        private Codecs() {
        }

        static BigDecimal number(JsonElement json) {
            if (!json.isJsonPrimitive() || !json.getAsJsonPrimitive().isNumber()) {
                return null;
            }
            try {
                return json.getAsBigDecimal();
            } catch (NumberFormatException e) {
                return null;
            }
        }

        @SuppressWarnings("unchecked")
        static <T> DataResult<T> widen(DataResult<? extends T> result) {
            return (DataResult<T>) result;
        }
    }
}
