/*
 * Fixed set of body parts that lower-case JSON names map onto; fromJsonName compares each
 * constant's lower-cased name with the given text in declaration order.
 */
package com.brarira.packengine.compat.legendarysurvivaloverhaul;

import java.util.Locale;

/**
 * Body parts the body_heal action can name. Constant names equal LSO's BodyPartEnum names, which
 * the bridge looks them up by.
 */
enum LsoBodyPart {
    HEAD,
    RIGHT_ARM,
    LEFT_ARM,
    CHEST,
    RIGHT_LEG,
    RIGHT_FOOT,
    LEFT_LEG,
    LEFT_FOOT;

    /** The part for a lower-case JSON name such as "right_arm"; an unknown name throws. */
    static LsoBodyPart fromJsonName(String name) {
        for (LsoBodyPart part : values()) {
            // The comparison is exact on the input, so "right_arm" gives RIGHT_ARM while
            // "Right_Arm" fails and a null name also ends in the exception.
            if (part.name().toLowerCase(Locale.ROOT).equals(name)) return part;
        }
        throw new IllegalArgumentException("unknown body part '" + name + "'");
    }
}
