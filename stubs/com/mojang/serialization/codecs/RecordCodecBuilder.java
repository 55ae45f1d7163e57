// Stand-in for DataFixerUpper's RecordCodecBuilder: builds a record (Map)Codec from 1 to 6 fields and a constructor.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * One field of record O: a MapCodec for the field value F and the getter that reads it from O.
 * Use: {@code RecordCodecBuilder.create(inst -> inst.group(a.fieldOf("a").forGetter(R::a), ...).apply(inst, R::new))}.
 */
public final class RecordCodecBuilder<O, F> {

    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    /** A field that reads nothing and always gives the value. */
    public static <O, F> RecordCodecBuilder<O, F> point(F value) {
        return of(o -> value, MapCodec.unit(value));
    }

    public Function<O, F> getter() {
        return getter;
    }

    public MapCodec<F> codec() {
        return codec;
    }

    public static <O> Codec<O> create(Function<Instance, ? extends MapCodec<O>> builder) {
        return mapCodec(builder).codec();
    }

    public static <O> MapCodec<O> mapCodec(Function<Instance, ? extends MapCodec<O>> builder) {
        return builder.apply(Instance.INSTANCE);
    }

    /**
     * Groups the fields of a record. It has no type argument on purpose: the record type O is inferred from the
     * getters given to forGetter (method references such as {@code Foo::bar}, or lambdas with a typed parameter),
     * so create/mapCodec work even without a target type.
     */
    public static final class Instance {
        static final Instance INSTANCE = new Instance();

        private Instance() {
        }

        public <O, F> RecordCodecBuilder<O, F> point(F value) {
            return RecordCodecBuilder.point(value);
        }

        public <O, T1> P1<O, T1> group(RecordCodecBuilder<O, T1> f1) {
            return new P1<>(f1);
        }

        public <O, T1, T2> P2<O, T1, T2> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
            return new P2<>(f1, f2);
        }

        public <O, T1, T2, T3> P3<O, T1, T2, T3> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                                                    RecordCodecBuilder<O, T3> f3) {
            return new P3<>(f1, f2, f3);
        }

        public <O, T1, T2, T3, T4> P4<O, T1, T2, T3, T4> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                                                            RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4) {
            return new P4<>(f1, f2, f3, f4);
        }

        public <O, T1, T2, T3, T4, T5> P5<O, T1, T2, T3, T4, T5> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                                                                    RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4,
                                                                    RecordCodecBuilder<O, T5> f5) {
            return new P5<>(f1, f2, f3, f4, f5);
        }

        public <O, T1, T2, T3, T4, T5, T6> P6<O, T1, T2, T3, T4, T5, T6> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2,
                                                                            RecordCodecBuilder<O, T3> f3, RecordCodecBuilder<O, T4> f4,
                                                                            RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6) {
            return new P6<>(f1, f2, f3, f4, f5, f6);
        }
    }

    public interface Function3<A, B, C, R> {
        R apply(A a, B b, C c);
    }

    public interface Function4<A, B, C, D, R> {
        R apply(A a, B b, C c, D d);
    }

    public interface Function5<A, B, C, D, E, R> {
        R apply(A a, B b, C c, D d, E e);
    }

    public interface Function6<A, B, C, D, E, G, R> {
        R apply(A a, B b, C c, D d, E e, G g);
    }

    public static final class P1<O, T1> {
        private final RecordCodecBuilder<O, T1> f1;

        P1(RecordCodecBuilder<O, T1> f1) {
            this.f1 = f1;
        }

        /**
         * The instance argument is ignored here, in this and the other group classes; in the
         * library it is the applicative that combines the decoded fields.
         */
        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance instance, Function<T1, O> constructor) {
            return build(List.of(f1), v -> constructor.apply((T1) v[0]));
        }
    }

    public static final class P2<O, T1, T2> {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;

        P2(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
            this.f1 = f1;
            this.f2 = f2;
        }

        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance instance, BiFunction<T1, T2, O> constructor) {
            return build(List.of(f1, f2), v -> constructor.apply((T1) v[0], (T2) v[1]));
        }
    }

    public static final class P3<O, T1, T2, T3> {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;
        private final RecordCodecBuilder<O, T3> f3;

        P3(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
        }

        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance instance, Function3<T1, T2, T3, O> constructor) {
            return build(List.of(f1, f2, f3), v -> constructor.apply((T1) v[0], (T2) v[1], (T3) v[2]));
        }
    }

    public static final class P4<O, T1, T2, T3, T4> {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;
        private final RecordCodecBuilder<O, T3> f3;
        private final RecordCodecBuilder<O, T4> f4;

        P4(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3,
           RecordCodecBuilder<O, T4> f4) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
            this.f4 = f4;
        }

        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance instance, Function4<T1, T2, T3, T4, O> constructor) {
            return build(List.of(f1, f2, f3, f4), v -> constructor.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3]));
        }
    }

    public static final class P5<O, T1, T2, T3, T4, T5> {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;
        private final RecordCodecBuilder<O, T3> f3;
        private final RecordCodecBuilder<O, T4> f4;
        private final RecordCodecBuilder<O, T5> f5;

        P5(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3,
           RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
            this.f4 = f4;
            this.f5 = f5;
        }

        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance instance, Function5<T1, T2, T3, T4, T5, O> constructor) {
            return build(List.of(f1, f2, f3, f4, f5),
                    v -> constructor.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4]));
        }
    }

    public static final class P6<O, T1, T2, T3, T4, T5, T6> {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;
        private final RecordCodecBuilder<O, T3> f3;
        private final RecordCodecBuilder<O, T4> f4;
        private final RecordCodecBuilder<O, T5> f5;
        private final RecordCodecBuilder<O, T6> f6;

        P6(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2, RecordCodecBuilder<O, T3> f3,
           RecordCodecBuilder<O, T4> f4, RecordCodecBuilder<O, T5> f5, RecordCodecBuilder<O, T6> f6) {
            this.f1 = f1;
            this.f2 = f2;
            this.f3 = f3;
            this.f4 = f4;
            this.f5 = f5;
            this.f6 = f6;
        }

        @SuppressWarnings("unchecked")
        public MapCodec<O> apply(Instance instance, Function6<T1, T2, T3, T4, T5, T6, O> constructor) {
            return build(List.of(f1, f2, f3, f4, f5, f6),
                    v -> constructor.apply((T1) v[0], (T2) v[1], (T3) v[2], (T4) v[3], (T5) v[4], (T6) v[5]));
        }
    }

    /**
     * Decoding reads every field from the same object (all field errors are reported together) and then calls
     * the constructor; encoding writes each field's entries into one new object.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <O> MapCodec<O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
        return MapCodec.of(json -> {
            Object[] values = new Object[fields.size()];
            List<String> errors = new ArrayList<>();
            for (int i = 0; i < values.length; i++) {
                DataResult<?> r = fields.get(i).codec.decode(json);
                if (r.isError()) {
                    errors.add(r.errorMessage().get());
                } else {
                    values[i] = r.getOrThrow();
                }
            }
            if (!errors.isEmpty()) {
                return DataResult.error(() -> String.join("; ", errors));
            }
            return DataResult.success(constructor.apply(Arrays.copyOf(values, values.length)));
        }, value -> {
            if (value == null) {
                return DataResult.error(() -> "Cannot encode null");
            }
            JsonObject out = new JsonObject();
            for (RecordCodecBuilder field : fields) {
                Object fieldValue = field.getter.apply(value);
                DataResult<JsonObject> r = field.codec.encode(fieldValue);
                // Encoding stops at the first field that fails and reports only that field's
                // message, while the library's record encoder goes on through the remaining fields
                // and joins their errors.
                if (r.isError()) {
                    return DataResult.error(() -> r.errorMessage().get());
                }
                for (Map.Entry<String, com.google.gson.JsonElement> e : r.getOrThrow().entrySet()) {
                    out.add(e.getKey(), e.getValue());
                }
            }
            return DataResult.success(out);
        });
    }
}
