/*
 * Looks up Legendary Survival Overhaul's thirst and body-damage classes by name once, at class
 * initialization. It caches two static methods and a map from body-part enum constant names to
 * constants. Any lookup failure surfaces as ExceptionInInitializerError on first use of the class.
 * Both entry points forward through invoke, which rethrows unchecked causes unchanged.
 */
package com.brarira.packengine.compat.legendarysurvivaloverhaul;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.player.Player;

/** Resolves Legendary Survival Overhaul's API reflectively and forwards calls to it. */
final class LegendarySurvivalOverhaulBridge {
    private static final String THIRST_UTIL = "sfiomn.legendarysurvivaloverhaul.api.thirst.ThirstUtil";
    private static final String BODY_DAMAGE_UTIL = "sfiomn.legendarysurvivaloverhaul.api.bodydamage.BodyDamageUtil";
    private static final String BODY_PART_ENUM = "sfiomn.legendarysurvivaloverhaul.api.bodydamage.BodyPartEnum";

    private static final Method TAKE_DRINK;
    private static final Method HEAL_BODY_PART;
    private static final Map<String, Object> BODY_PARTS;

    static {
        try {
            Class<?> thirstUtil = Class.forName(THIRST_UTIL);
            Class<?> bodyDamageUtil = Class.forName(BODY_DAMAGE_UTIL);
            Class<?> bodyPart = Class.forName(BODY_PART_ENUM);
            // The enum check guarantees that getEnumConstants below is non-null and that each
            // constant can be cast to Enum.
            if (!bodyPart.isEnum()) {
                throw new ReflectiveOperationException(BODY_PART_ENUM + " is not an enum");
            }
            // getMethod finds only public methods whose parameter types match exactly; any other
            // signature throws NoSuchMethodException.
            TAKE_DRINK = thirstUtil.getMethod("takeDrink", Player.class, int.class, float.class);
            HEAL_BODY_PART = bodyDamageUtil.getMethod("healBodyPart", Player.class, bodyPart, float.class);
            Map<String, Object> bodyParts = new HashMap<>();
            for (Object constant : bodyPart.getEnumConstants()) {
                // Keys are exact constant names, so a local part is found only if its name matches
                // LSO's constant name character for character.
                bodyParts.put(((Enum<?>) constant).name(), constant);
            }
            BODY_PARTS = Map.copyOf(bodyParts);
        } catch (ReflectiveOperationException | LinkageError exception) {
            throw new ExceptionInInitializerError(exception);
        }
    }

    private LegendarySurvivalOverhaulBridge() {
    }

    static void addThirst(Player player, int hydration, float saturation) {
        invoke(TAKE_DRINK, player, hydration, saturation);
    }

    static void healBodyParts(Player player, Set<LsoBodyPart> parts, float amount) {
        // Parts are healed one call at a time in set order, so a missing part throws after earlier
        // parts were already healed.
        for (LsoBodyPart part : parts) {
            Object lsoPart = BODY_PARTS.get(part.name());
            if (lsoPart == null) {
                throw new IllegalStateException("LSO is missing body part " + part.name());
            }
            invoke(HEAL_BODY_PART, player, lsoPart, amount);
        }
    }

    private static void invoke(Method method, Object... arguments) {
        try {
            // The receiver is null because both methods are static; the boxed varargs are unboxed
            // by reflection.
            method.invoke(null, arguments);
        } catch (IllegalAccessException exception) {
            throw new IllegalStateException("Cannot access LSO API method " + method.getName(), exception);
        } catch (InvocationTargetException exception) {
            Throwable cause = exception.getCause();
            if (cause instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (cause instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException("LSO API method " + method.getName() + " failed", cause);
        }
    }
}
