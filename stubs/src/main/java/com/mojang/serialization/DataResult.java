// Stand-in for DataFixerUpper's DataResult: only what evvaza calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<R> {
    private final R value;
    /**
     * Unlike DataFixerUpper, an error here holds no partial value or lifecycle, so map and flatMap
     * only pass its message on.
     */
    private final Error<R> error;

    private DataResult(R value, Error<R> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R value) { return new DataResult<>(value, null); }

    public static <R> DataResult<R> error(Supplier<String> message) { return new DataResult<>(null, new Error<>(message)); }

    public Optional<R> result() { return error == null ? Optional.ofNullable(value) : Optional.empty(); }

    public Optional<Error<R>> error() { return Optional.ofNullable(error); }

    public boolean isSuccess() { return error == null; }

    public boolean isError() { return error != null; }

    public R getOrThrow() {
        if (error != null) throw new IllegalStateException(error.message());
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return error == null ? success(function.apply(value)) : new DataResult<>(null, new Error<>(error.messageSupplier));
    }

    public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> function) {
        return error == null ? function.apply(value) : new DataResult<>(null, new Error<>(error.messageSupplier));
    }

    public static final class Error<R> {
        private final Supplier<String> messageSupplier;

        Error(Supplier<String> messageSupplier) { this.messageSupplier = messageSupplier; }

        public String message() { return messageSupplier.get(); }
    }
}
