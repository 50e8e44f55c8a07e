// Stand-in for Minecraft's net.minecraft.util.ExtraCodecs: only the id -> value mapper that later
// registrations (item model types) go into.
package net.minecraft.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class ExtraCodecs {
    private ExtraCodecs() {
    }

    /** Maps ids to values; filled by put() after start-up, read back by id. */
    public static class LateBoundIdMapper<I, V> {
        private final Map<I, V> idToValue = new LinkedHashMap<>();

        public LateBoundIdMapper() {
        }

        public LateBoundIdMapper<I, V> put(I id, V value) {
            if (idToValue.putIfAbsent(id, value) != null) {
                throw new IllegalArgumentException("Duplicate entry for id " + id);
            }
            return this;
        }

        public V getValue(I id) {
            return idToValue.get(id);
        }

        public Set<I> keySet() {
            return Collections.unmodifiableSet(idToValue.keySet());
        }
    }
}
