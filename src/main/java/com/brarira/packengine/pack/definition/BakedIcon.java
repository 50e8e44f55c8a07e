/*
 * Yaw, pitch, arm visibility and hidden bones for a baked item icon; DEFAULT uses yaw 30 and pitch
 * 12, shows the arms and hides no bones.
 */
package com.brarira.packengine.pack.definition;

import java.util.List;

public record BakedIcon(
        float yaw,
        float pitch,
        boolean hideArms,
        List<String> hiddenBones) {

    public static final float DEFAULT_YAW = 30.0f;
    public static final float DEFAULT_PITCH = 12.0f;

    public static final BakedIcon DEFAULT = new BakedIcon(DEFAULT_YAW, DEFAULT_PITCH, false, List.of());
}
