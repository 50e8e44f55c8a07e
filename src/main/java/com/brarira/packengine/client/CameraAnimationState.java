package com.brarira.packengine.client;

/**
 * Last-known camera animation rotation, in radians. Read by {@link CameraAnimationHandler}.
 */
public final class CameraAnimationState {

    /**
     * An update older than 250 ms counts as stale.
     */
    private static final long MAX_AGE_MS = 250L;

    private static float pitchRad;
    private static float yawRad;
    private static float rollRad;
    /**
     * Starting at 0 makes isFresh false until the first update.
     */
    private static long lastUpdateMs = 0L;

    private CameraAnimationState() {}

    public static void update(float pitchRad, float yawRad, float rollRad) {
        CameraAnimationState.pitchRad = pitchRad;
        CameraAnimationState.yawRad = yawRad;
        CameraAnimationState.rollRad = rollRad;
        lastUpdateMs = System.currentTimeMillis();
    }

    /**
     * True if the state was updated recently enough to be current.
     * Stale values linger otherwise.
     */
    public static boolean isFresh() {
        // The rotation getters keep the last values either way, so callers check this first.
        return System.currentTimeMillis() - lastUpdateMs <= MAX_AGE_MS;
    }

    public static float pitchRad() { return pitchRad; }
    public static float yawRad() { return yawRad; }
    public static float rollRad() { return rollRad; }
}
