// Stand-in for DataFixerUpper's com.mojang.serialization.JsonOps: DynamicOps over gson's JsonElement.
package com.mojang.serialization;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import com.google.gson.JsonElement;

public final class JsonOps implements DynamicOps<JsonElement> {
    /**
     * Only this instance exists here, while DataFixerUpper's JsonOps also offers a COMPRESSED one.
     */
    public static final JsonOps INSTANCE = new JsonOps();

    private JsonOps() {
    }

    @Override
    public DataResult<Map<String, JsonElement>> getMapValues(JsonElement input) {
        if (input == null || !input.isJsonObject()) return DataResult.error(() -> "Not a JSON object: " + input);
        Map<String, JsonElement> entries = new LinkedHashMap<>();
        input.getAsJsonObject().entrySet().forEach(e -> entries.put(e.getKey(), e.getValue()));
        return DataResult.success(entries);
    }

    @Override
    public DataResult<String> getStringValue(JsonElement input) {
        if (input == null || !input.isJsonPrimitive() || !input.getAsJsonPrimitive().isString()) {
            return DataResult.error(() -> "Not a string: " + input);
        }
        return DataResult.success(input.getAsString());
    }

    @Override
    public DataResult<Stream<JsonElement>> getStream(JsonElement input) {
        if (input == null || !input.isJsonArray()) return DataResult.error(() -> "Not a list: " + input);
        return DataResult.success(StreamSupport.stream(input.getAsJsonArray().spliterator(), false));
    }
}
