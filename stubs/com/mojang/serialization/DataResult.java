// Stand-in for DataFixerUpper's DataResult: either a value or an error message (no partial results).
package com.mojang.serialization;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/**
 * Results carry no Lifecycle here, unlike the library's DataResult, where each result has one and
 * lifecycle() and setLifecycle read and change it.
 */
public final class DataResult<R> {

    /** The error side of a result; toString() gives the message. */
    public static final class Error<R> {
        private final Supplier<String> message;

        private Error(Supplier<String> message) {
            this.message = message;
        }

        public String message() {
            String m = message.get();
            return m == null ? "null" : m;
        }

        @Override
        public String toString() {
            return message();
        }
    }

    private final R value;
    private final Error<R> error;

    private DataResult(R value, Error<R> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) {
        return new DataResult<>(value, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        Objects.requireNonNull(message, "message");
        return new DataResult<>(null, new Error<>(message));
    }

    public boolean isSuccess() {
        return error == null;
    }

    public boolean isError() {
        return error != null;
    }

    public Optional<R> result() {
        return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return Optional.ofNullable(error);
    }

    /** The error message, or empty on success. */
    public Optional<String> errorMessage() {
        return error == null ? Optional.empty() : Optional.of(error.message());
    }

    public R getOrThrow() {
        if (error != null) {
            throw new IllegalStateException(error.message());
        }
        return value;
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exceptionFactory) throws E {
        if (error != null) {
            throw exceptionFactory.apply(error.message());
        }
        return value;
    }

    public R orElse(R other) {
        return error == null ? value : other;
    }

    /**
     * On an error this passes the message to onError and then always returns empty, because no
     * partial value is ever kept; the library's version returns the partial result when one
     * exists.
     */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error != null) {
            onError.accept(error.message());
            return Optional.empty();
        }
        return Optional.ofNullable(value);
    }

    public Optional<R> resultOrPartial() {
        return result();
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        if (error != null) {
            return (DataResult<T>) this;
        }
        return success(function.apply(value));
    }

    @SuppressWarnings("unchecked")
    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
        if (error != null) {
            return (DataResult<T>) this;
        }
        return function.apply(value);
    }

    public DataResult<R> mapError(UnaryOperator<String> function) {
        if (error == null) {
            return this;
        }
        Error<R> old = error;
        return error(() -> function.apply(old.message()));
    }

    public DataResult<R> ifSuccess(Consumer<? super R> action) {
        if (error == null) {
            action.accept(value);
        }
        return this;
    }

    public DataResult<R> ifError(Consumer<? super Error<R>> action) {
        if (error != null) {
            action.accept(error);
        }
        return this;
    }

    @Override
    public String toString() {
        return error == null ? "DataResult.Success[" + value + "]" : "DataResult.Error[" + error.message() + "]";
    }
}
