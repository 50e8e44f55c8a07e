// Stand-in for DataFixerUpper's com.mojang.serialization.MapCodec: decodes a value from the fields of a
// map (e.g. a JSON object).
package com.mojang.serialization;

import java.util.Map;
import java.util.function.Supplier;

/**
 * Fields arrive as a String-keyed Map instead of the library's MapLike, and only decoding is
 * imitated.
 */
public abstract class MapCodec<A> {
    /** Decodes from the entries of a map value. */
    public abstract <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input);

    /** Decodes from a map value (a JSON object for JsonOps). */
    public <T> DataResult<A> decode(DynamicOps<T> ops, T input) {
        DataResult<Map<String, T>> map = ops.getMapValues(input);
        if (map.isError()) return DataResult.error(() -> map.error().get().message());
        return decode(ops, map.getOrThrow());
    }

    public Codec<A> codec() {
        MapCodec<A> self = this;
        return new Codec<>() {
            @Override
            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                return self.decode(ops, input);
            }
        };
    }

    /** A codec that reads nothing and always gives a fresh value from {@code value}. */
    public static <A> MapCodec<A> unit(Supplier<A> value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return DataResult.success(value.get());
            }
        };
    }

    public static <A> MapCodec<A> unit(A value) {
        return unit(() -> value);
    }
}
