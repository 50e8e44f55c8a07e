package com.brarira.packengine.client;

import net.minecraft.client.Camera;

/**
 * Applies animation-driven camera rotation.
 */
public final class CameraAnimationHandler {

    /**
     * 180/π, so 0.1 rad becomes about 5.73 degrees.
     */
    private static final float RAD_TO_DEG = 57.29578f;
    // Linear multiplier on the offset in degrees
    private static final float SCALE = 1.0f;
    // Animation movement to camera 'rotation'
    private static final float PITCH_SIGN = -1f;
    private static final float YAW_SIGN = -1f;
    private static final float ROLL_SIGN = -1f;

    private CameraAnimationHandler() {}

    /**
     *  Whether the camera animation offset should be applied
     */
    public static boolean applies(Camera camera) {
        // Offsets apply only in first person and only within 250 ms of the last update, so the
        // camera doesn't stay tilted after updates stop.
        return !camera.isDetached() && CameraAnimationState.isFresh();
    }

    /**
     *  Converts the animated rotation from radians into camera offsets in degrees
     */
    public static float pitchOffset() {
        // With sign -1 and scale 1, 0.1 rad gives -5.73 degrees.
        return CameraAnimationState.pitchRad() * RAD_TO_DEG * PITCH_SIGN * SCALE;
    }

    public static float yawOffset() {
        return CameraAnimationState.yawRad() * RAD_TO_DEG * YAW_SIGN * SCALE;
    }

    public static float rollOffset() {
        return CameraAnimationState.rollRad() * RAD_TO_DEG * ROLL_SIGN * SCALE;
    }
}
