/*
 * Holds a value that may be absent and offers chained callbacks that run only when it is present,
 * or only when it is absent, much like java.util.Optional. Every absent value is the one shared
 * EMPTY instance, and of rejects null, so every other instance holds a non-null value. Because of
 * this, presence is always tested by comparing value with null.
 */
package com.fendadex.obberen.pad.helper2;

import androidx.arch.core.util.Function;
import androidx.core.util.Consumer;
import androidx.core.util.Supplier;

import java.util.Objects;

public class NullableValue<T> {
    /**
     * The unchecked cast in empty() works for any T because no value of T is ever read from this
     * instance.
     */
    private static final NullableValue<?> EMPTY = new NullableValue<>();


    public interface TriConsumer<I1, I2, I3> {
        void accept(I1 i1, I2 i2, I3 i3);
    }

    private final T value;

    private NullableValue() {
        this.value = null;
    }

    public static<T> NullableValue<T> empty() {
        @SuppressWarnings("unchecked")
        NullableValue<T> t = (NullableValue<T>) EMPTY;
        return t;
    }

    private NullableValue(T value) {
        this.value = Objects.requireNonNull(value);
    }

    public static <T> NullableValue<T> of(T value) {
        return new NullableValue<>(value);
    }

    /**
     * Runs action only when all three hold values, checking them in order. A later argument is
     * dereferenced only if the earlier ones are present, so a null third argument goes unnoticed
     * when the first is empty.
     */
    public static <T1, T2, T3> void ifAllPresent(NullableValue<T1> nullableValue, NullableValue<T2> nullableValue1, NullableValue<T3> nullableValue2, TriConsumer<T1, T2, T3> action) {
        T1 t1 = nullableValue.value;
        if (t1 != null) {
            T2 t2 = nullableValue1.value;
            if (t2 != null) {
                T3 t3 = nullableValue2.value;
                if (t3 != null) {
                    action.accept(t1, t2, t3);
                }
            }
        }
    }

    public static <T> NullableValue<T> ofNullable(T value) {
        return value == null ? empty() : of(value);
    }

    public T get() {
        return value;
    }

    public <R> NullableValue<R> map(Function<? super T, ? extends R> mapper) {
        // A mapper that returns null gives empty instead of throwing, so chains can step through
        // fields that may be null.
        return value == null ? empty() : ofNullable(mapper.apply(value));
    }

    public NullableValue<T> ifPresent(Consumer<? super T> consumer) {
        if (value != null) {
            consumer.accept(value);
        }
        return this;
    }

    /**
     * Returns this when present. Otherwise it runs the runnable and returns the empty instance, so
     * a following ifPresent in the chain does nothing.
     */
    public NullableValue<T> orElseRun(Runnable runnable) {
        if (value != null) {
            return this;
        }
        runnable.run();
        return empty();
    }

    public T orElseGet(Supplier<? extends T> other) {
        return value != null ? value : other.get();
    }

    @Override
    public int hashCode() {
        // An absent value hashes to 0 through Objects.hashCode.
        return Objects.hashCode(this.value);
    }
}
