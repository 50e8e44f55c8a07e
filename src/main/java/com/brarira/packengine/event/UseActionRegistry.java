/*
 * Holds addon factories that build UseActions from event JSON, keyed by a lowercased, namespaced
 * id; registration, lookup and listing all lock on the class so they can run from several threads.
 */
package com.brarira.packengine.event;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.IdentifierException;
import net.minecraft.resources.Identifier;

public final class UseActionRegistry {
    private static final Map<String, Factory> FACTORIES = new LinkedHashMap<>();
    private static final Set<String> BUILT_INS = Set.of(
            "heal", "effect", "remove_effect", "clear_effects", "food",
            "damage", "extinguish", "absorption", "command", "sound"
    );

    private UseActionRegistry() {}

    public static synchronized void register(Identifier id, Factory factory) {
        register(id.toString(), factory);
    }

    public static synchronized void register(String id, Factory factory) {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("Action ID must not be blank");
        }

        if (factory == null) {
            throw new IllegalArgumentException("Action factory must not be null");
        }

        // Ids are case-insensitive: "MyAddon:Spark" is stored as "myaddon:spark".
        String normalized = id.toLowerCase(Locale.ROOT);
        int namespaceSeparator = normalized.indexOf(':');

        // The colon must come after at least one character, so "spark" (-1) and ":spark" (0) are
        // both rejected.
        if (namespaceSeparator < 1) {
            throw new IllegalArgumentException("Addon action ID must be namespaced: " + id);
        }

        try {
            Identifier.parse(normalized);
        } catch (IdentifierException exception) {
            throw new IllegalArgumentException("Invalid addon action ID: " + id, exception);
        }

        if (BUILT_INS.contains(normalized)) {
            throw new IllegalArgumentException("Cannot replace built-in animation action: " + id);
        }

        // A second factory for the same id is refused rather than replacing the first.
        if (FACTORIES.putIfAbsent(normalized, factory) != null) {
            throw new IllegalStateException("Animation action already registered: " + normalized);
        }
    }

    public static synchronized UseAction create(String id, JsonObject eventJson) throws Exception {
        Factory factory = FACTORIES.get(id.toLowerCase(Locale.ROOT));

        // Returns null for an unknown id; the factory gets a deep copy, so changes it makes do not
        // reach the caller's JSON, and any exception it throws passes through.
        return factory == null ? null : factory.create(eventJson.deepCopy());
    }

    public static synchronized Set<String> registeredIds() {
        // A snapshot: later registrations do not show up in it, and registration order is not
        // kept.
        return Collections.unmodifiableSet(Set.copyOf(FACTORIES.keySet()));
    }

    @FunctionalInterface
    public interface Factory {
        UseAction create(JsonObject eventJson) throws Exception;
    }
}
