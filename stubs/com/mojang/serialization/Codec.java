// Stand-in for DataFixerUpper's com.mojang.serialization.Codec: decodes a value from a data format.
package com.mojang.serialization;

public interface Codec<A> {
    <T> DataResult<A> parse(DynamicOps<T> ops, T input);
}
