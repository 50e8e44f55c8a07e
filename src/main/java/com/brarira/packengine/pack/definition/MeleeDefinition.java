package com.brarira.packengine.pack.definition;

import java.util.List;

/**
 * A weapon's melee definition: the combo chain of step animations named {@code attack},
 * {@code attack_2}... plus the timing, target budget and durability shared by every step.
 *
 * @param combo         the combo chain's step animation names, in order.
 * @param charge        the charge parameters, or null when the weapon has none.
 */
public record MeleeDefinition(List<String> combo, int comboWindow, int maxTargets,
                               int durability, int durabilityPerHit, Charge charge) {

    /** The charge move's animation name. */
    public static final String CHARGE = "attack_charge";

    /** The heavy move's animation name. */
    public static final String HEAVY = "attack_heavy";

    /**
     * Whether a name is one of the reserved melee forms ({@code attack}, {@code attack_<n>},
     * {@code attack_charge} or {@code attack_heavy}) rather than an ordinary state animation.
     */
    public static boolean isReservedName(String name) {
        // matches needs the whole name, so attack_1 is reserved though stepName never makes it,
        // while attack_2x and a bare attack_ are not.
        return name.equals("attack") || name.equals(CHARGE) || name.equals(HEAVY)
                || name.matches("attack_[0-9]+");
    }

    /** The animation name a combo step plays: {@code attack}, then {@code attack_2}... */
    public static String stepName(int index) {
        // Index 0 is plain attack and numbering then skips 1: index 1 gives attack_2, index 4
        // gives attack_5.
        return index == 0 ? "attack" : "attack_" + (index + 1);
    }

    /**
     * Resolved charge parameters.
     */
    public record Charge(int minTicks, int maxTicks, float maxMultiplier) {

        /**
         * Damage multiplier for {@code held} ticks of charge: linear from 1.0 at minimum to
         * the peak at fully charged, saturating at the peak.
         */
        public float multiplier(int held) {
            // With max not above min there is no ramp to divide over, so any charge counts as
            // full.
            if (maxTicks <= minTicks) {
                return maxMultiplier;
            }
            // Example: min 10, max 30, peak 2.0 and held 20 give progress 0.5 and multiplier 1.5.
            // Held below 10 gives 1.0, above 30 gives 2.0.
            float progress = Math.min(1f, Math.max(0f,
                    (float) (held - minTicks) / (float) (maxTicks - minTicks)));
            return 1f + (maxMultiplier - 1f) * progress;
        }
    }
}
