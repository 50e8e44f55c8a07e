/*
 * Settings for automatic third-person item placement; an itemScale of NaN means the scale is
 * computed rather than fixed, which autoScale reports.
 */
package com.brarira.packengine.pack.definition;

import java.util.List;

public record AutoThirdPerson(
        boolean leftHand,
        float maxOffset,
        float followPitch,
        float itemScale,
        float maxItemLength,
        Boolean twoHanded,
        List<String> hiddenBones,
        float itemScaleFactor,
        float[] itemOffset) {

    /**
     * The seven-argument form sets itemScaleFactor to 1 and itemOffset to zero on all three axes.
     */
    public AutoThirdPerson(boolean leftHand, float maxOffset, float followPitch, float itemScale,
                           float maxItemLength, Boolean twoHanded, List<String> hiddenBones) {
        this(leftHand, maxOffset, followPitch, itemScale, maxItemLength, twoHanded, hiddenBones,
                1.0f, new float[]{0f, 0f, 0f});
    }

    public static final float DEFAULT_MAX_OFFSET = 1.5f;
    public static final float DEFAULT_FOLLOW_PITCH = 1.0f;
    public static final float DEFAULT_MAX_ITEM_LENGTH = 36f;

    /**
     * DEFAULT uses a NaN scale, so autoScale() is true for it, and leaves twoHanded null.
     */
    public static final AutoThirdPerson DEFAULT = new AutoThirdPerson(
            false, DEFAULT_MAX_OFFSET, DEFAULT_FOLLOW_PITCH, Float.NaN,
            DEFAULT_MAX_ITEM_LENGTH, null, List.of());

    public boolean autoScale() {
        return Float.isNaN(itemScale);
    }
}
