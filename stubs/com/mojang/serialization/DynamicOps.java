// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps: reads a data format (JsonOps for gson).
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

/**
 * Map entries come String-keyed here, not as the library's stream of key/value pairs.
 */
public interface DynamicOps<T> {
    /** The entries of a map value, or an error when the value is not a map. */
    DataResult<Map<String, T>> getMapValues(T input);

    /** A string value, or an error when the value is not a string. */
    DataResult<String> getStringValue(T input);

    /** The elements of a list value, or an error when the value is not a list. */
    DataResult<Stream<T>> getStream(T input);
}
