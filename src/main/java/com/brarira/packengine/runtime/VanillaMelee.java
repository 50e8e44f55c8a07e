package com.brarira.packengine.runtime;

import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1890;
import net.minecraft.class_3218;

/**
 * The slice of vanilla's melee pipeline the scripted path reuses: enchantment
 * damage and knockback bonuses, on-hit enchant effects, and weapon wear.
 */
final class VanillaMelee {
    private VanillaMelee() {}

    /**
     * Returns the damage after weapon enchantments adjust base.
     */
    static float enchantedDamage(class_3218 level, class_1799 weapon, class_1297 target, class_1282 source, float base) {
        return class_1890.method_60120(level, weapon, target, source, base);
    }

    /**
     * Returns the knockback after weapon enchantments adjust base.
     */
    static float enchantedKnockback(class_3218 level, class_1799 weapon, class_1297 target, class_1282 source,
                                    class_1657 user, float base) {
        return class_1890.method_60175(level, weapon, target, source, base);
    }

    /** On-hit enchantment effects for the struck target. */
    static void postAttack(class_3218 level, class_1657 user, class_1297 target, class_1282 source, class_1799 weapon) {
        class_1890.method_60107(level, target, source);
    }

    /** Damages the stack as held in the main hand. */
    static void wear(class_1799 stack, int amount, class_1657 user) {
        // Wear is charged to the main-hand slot, so the stack passed should be the main-hand one.
        stack.method_7970(amount, user, class_1304.field_6173);
    }
}
