// Stand-in for DataFixerUpper's com.mojang.serialization.DynamicOps: reads a data format (JsonOps for gson).
package com.mojang.serialization;

import java.util.Map;

public interface DynamicOps<T> {
    /** The entries of a map value, or an error when the value is not a map. */
    DataResult<Map<String, T>> getMapValues(T input);
}
