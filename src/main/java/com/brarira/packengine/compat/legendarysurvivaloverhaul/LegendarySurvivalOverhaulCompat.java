/*
 * Registers two PackEngine use actions whose JSON is validated here into LsoThirstAction and
 * LsoBodyHealAction records, and those records' execute methods call back into addThirst and
 * healBodyParts. These calls are skipped, with one warning, while the mod is not loaded. They also
 * stop for the rest of the run after the first LinkageError or RuntimeException from the bridge.
 * Invalid JSON throws IllegalArgumentException naming the field.
 */
package com.brarira.packengine.compat.legendarysurvivaloverhaul;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.brarira.packengine.event.UseActionRegistry;
import com.brarira.packengine.platform.Platform;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;

/**
 * Adds PackEngine item actions for Legendary Survival Overhaul's thirst
 * and body-healing API. The optional API is resolved reflectively, and the
 * actions disable themselves if calling it fails.
 */
public final class LegendarySurvivalOverhaulCompat {
    public static final String MOD_ID = "legendarysurvivaloverhaul";
    public static final String THIRST_ACTION = "legendarysurvivaloverhaul:thirst";
    public static final String BODY_HEAL_ACTION = "legendarysurvivaloverhaul:body_heal";

    /**
     * Each flag lets its warning print at most once per run, and compareAndSet lets only one
     * thread win under concurrent calls.
     */
    private static final AtomicBoolean MISSING_WARNING = new AtomicBoolean();
    private static final AtomicBoolean BROKEN_WARNING = new AtomicBoolean();
    /**
     * Volatile so that a disable on one thread is seen by others; nothing ever sets it back to
     * false.
     */
    private static volatile boolean apiBroken;

    private LegendarySurvivalOverhaulCompat() {}

    public static void registerActions() {
        UseActionRegistry.register(Identifier.parse(THIRST_ACTION),
                LegendarySurvivalOverhaulCompat::parseThirstAction);
        UseActionRegistry.register(Identifier.parse(BODY_HEAL_ACTION),
                LegendarySurvivalOverhaulCompat::parseBodyHealAction);
    }

    static void addThirst(Player player, int hydration, float saturation) {
        // The bridge class is first touched only after this check, so its reflective static
        // initializer never runs while the mod is absent.
        if (!canCallApi()) return;
        try {
            LegendarySurvivalOverhaulBridge.addThirst(player, hydration, saturation);
        } catch (LinkageError | RuntimeException exception) {
            disableBrokenApi(exception);
        }
    }

    static void healBodyParts(Player player, Set<LsoBodyPart> parts, float amount) {
        if (!canCallApi()) return;
        try {
            LegendarySurvivalOverhaulBridge.healBodyParts(player, parts, amount);
        } catch (LinkageError | RuntimeException exception) {
            disableBrokenApi(exception);
        }
    }

    private static boolean canCallApi() {
        // Checked before the loaded test, so once the integration is disabled neither the platform
        // query nor the missing-mod warning runs again.
        if (apiBroken) return false;
        if (Platform.get().isModLoaded(MOD_ID)) return true;
        if (MISSING_WARNING.compareAndSet(false, true)) {
            System.err.println("[PackEngine] Legendary Survival Overhaul action skipped because '"
                    + MOD_ID + "' is not installed. This integration is optional.");
        }
        return false;
    }

    private static void disableBrokenApi(Throwable error) {
        apiBroken = true;
        if (BROKEN_WARNING.compareAndSet(false, true)) {
            String detail = error.getMessage();
            // The exception message is appended after a colon only when it is non-null and not
            // blank; otherwise only the simple class name appears.
            System.err.println("[PackEngine] Legendary Survival Overhaul integration was disabled because its API could not be called ("
                    + error.getClass().getSimpleName() + (detail != null && !detail.isBlank() ? ": " + detail : "")
                    + "). PackEngine will continue without LSO actions.");
        }
    }

    private static LsoThirstAction parseThirstAction(JsonObject json) {
        // Both fields are optional and default to zero: {"hydration": 3} gives (3, 0.0), while {}
        // fails the check below because both values stay zero.
        int hydration = optionalInt(json, "hydration", 0);
        float saturation = optionalFloat(json, "saturation", 0f);
        if (hydration < 0) throw new IllegalArgumentException("'hydration' must be 0 or greater");
        if (saturation < 0f) throw new IllegalArgumentException("'saturation' must be 0 or greater");
        if (hydration == 0 && saturation == 0f) {
            throw new IllegalArgumentException("at least one of 'hydration' or 'saturation' must be positive");
        }
        return new LsoThirstAction(hydration, saturation);
    }

    private static LsoBodyHealAction parseBodyHealAction(JsonObject json) {
        // amount is required, and zero or negative values are rejected, so a parsed action always
        // carries a positive finite amount.
        float amount = requiredFloat(json, "amount");
        if (amount <= 0f) throw new IllegalArgumentException("'amount' must be positive");

        JsonElement rawParts = required(json, "parts");
        EnumSet<LsoBodyPart> parts = EnumSet.noneOf(LsoBodyPart.class);
        // 'parts' may be one string or a non-empty array of strings; duplicate names collapse in
        // the EnumSet.
        if (isString(rawParts)) {
            addPart(parts, rawParts.getAsString());
        } else if (rawParts.isJsonArray()) {
            JsonArray array = rawParts.getAsJsonArray();
            if (array.isEmpty()) throw new IllegalArgumentException("'parts' must not be an empty array");
            for (int i = 0; i < array.size(); i++) {
                JsonElement entry = array.get(i);
                if (!isString(entry)) {
                    throw new IllegalArgumentException("'parts' element " + i + " must be a string");
                }
                addPart(parts, entry.getAsString());
            }
        } else {
            throw new IllegalArgumentException("'parts' must be a string or array of strings");
        }
        return new LsoBodyHealAction(Set.copyOf(parts), amount);
    }

    private static void addPart(EnumSet<LsoBodyPart> parts, String raw) {
        // Entries are trimmed and lower-cased with Locale.ROOT, so ' ALL ' counts as 'all' and
        // fromJsonName receives the normalized text.
        String normalized = raw.trim().toLowerCase(Locale.ROOT);
        if (normalized.equals("all")) {
            // 'all' must stand alone: ['all', 'all'] or a named part followed by 'all' fails here
            // because the set is already non-empty.
            if (!parts.isEmpty()) {
                throw new IllegalArgumentException("'all' cannot be combined with individual body parts");
            }
            parts.addAll(EnumSet.allOf(LsoBodyPart.class));
            return;
        }
        // A full set means 'all' was already added, so any later entry fails; this also fires when
        // every part was listed by name and another entry follows.
        if (parts.size() == LsoBodyPart.values().length) {
            throw new IllegalArgumentException("'all' cannot be combined with individual body parts");
        }
        parts.add(LsoBodyPart.fromJsonName(normalized));
    }

    private static JsonElement required(JsonObject json, String field) {
        if (!json.has(field) || json.get(field).isJsonNull()) {
            throw new IllegalArgumentException("'" + field + "' is required");
        }
        return json.get(field);
    }
    private static int optionalInt(JsonObject json, String field, int fallback) {
        if (!json.has(field) || json.get(field).isJsonNull()) return fallback;
        JsonElement value = json.get(field);
        if (!isNumber(value)) throw new IllegalArgumentException("'" + field + "' must be a whole number");
        // intValueExact rejects fractions and out-of-range values: 3.0 becomes 3, while 2.5 or
        // 3000000000 throw ArithmeticException and are reported with the message below.
        try { return value.getAsBigDecimal().intValueExact(); }
        catch (ArithmeticException | NumberFormatException exception) {
            throw new IllegalArgumentException("'" + field + "' must be a whole number in the 32-bit integer range");
        }
    }
    private static float optionalFloat(JsonObject json, String field, float fallback) {
        if (!json.has(field) || json.get(field).isJsonNull()) return fallback;
        return floatValue(json.get(field), field);
    }
    private static float requiredFloat(JsonObject json, String field) { return floatValue(required(json, field), field); }
    private static float floatValue(JsonElement value, String field) {
        if (!isNumber(value)) throw new IllegalArgumentException("'" + field + "' must be a number");
        // getAsFloat can overflow to infinity for large values such as 1e39, which the finite
        // check then rejects.
        float result = value.getAsFloat();
        if (!Float.isFinite(result)) throw new IllegalArgumentException("'" + field + "' must be a finite number");
        return result;
    }
    private static boolean isString(JsonElement value) {
        // Numbers and booleans do not count as strings here, even though Gson's getAsString would
        // convert them.
        return value.isJsonPrimitive() && value.getAsJsonPrimitive().isString();
    }
    private static boolean isNumber(JsonElement value) {
        if (!value.isJsonPrimitive()) return false;
        JsonPrimitive primitive = value.getAsJsonPrimitive();
        return primitive.isNumber();
    }
}
