package com.brarira.packengine.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.logging.LogUtils;

import java.util.Locale;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.slf4j.Logger;

/**
 * Recovers the first-person camera from the current render matrices, expressed in
 * model space (Blockbench units, 16 per block), for use with Blockbench.
 */
public final class FirstPersonCamera {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Diagnostic, off by default; enabled with {@code -Dpackengine.fpcam=true}.
     */
    private static final boolean LOG =
            Boolean.getBoolean("packengine.fpcam");
    private static final long LOG_EVERY_MS = 2_000L; // limits how often the diagnostic is logged
    /**
     * Written by every capture whose matrix inverts; a singular one leaves the last good frame for
     * toModel.
     */
    private static final Matrix4f TO_MODEL = new Matrix4f();
    /**
     * These vectors are reused each frame; the getters hand out copies, so a caller's vector is
     * never changed by a later capture.
     */
    private static final Vector3f EYE = new Vector3f();
    private static final Vector3f TARGET = new Vector3f();
    private static final Vector3f UP = new Vector3f();
    private static float fov;
    private static boolean captured;
    private static long lastLog;

    private FirstPersonCamera() {
    }

    /** Read the camera from the current model-view and projection matrices. */
    static void capture(Matrix4f modelToView) {
        // Inverse of modelViewMatrix * modelToView carries view space back into model space.
        Matrix4f toModel = new Matrix4f(RenderSystem.getModelViewMatrix()).mul(modelToView).invert();
        if (!Float.isFinite(toModel.m00())) {
            return; // singular view matrix: keep the last good frame
        }
        TO_MODEL.set(toModel);
        // The view-space origin is the eye; multiplying by 16 turns block units into Blockbench
        // units.
        TO_MODEL.transformPosition(EYE.set(0f, 0f, 0f)).mul(16f);
        // The camera looks down -Z in view space; normalizing removes any scale the inverted
        // matrix carries.
        Vector3f ahead = TO_MODEL.transformDirection(new Vector3f(0f, 0f, -1f)).normalize();
        TARGET.set(ahead).mul(16f).add(EYE); // a point 16 units ahead of the eye
        TO_MODEL.transformDirection(UP.set(0f, 1f, 0f)).normalize();
        // Vertical field of view from the projection, in degrees.
        float m11 = RenderSystem.getProjectionMatrix().m11();
        // For a perspective projection m11 = 1/tan(fov/2), so m11 = 1 gives 2*atan(1) = 90
        // degrees; a zero m11 falls back to 70.
        fov = m11 != 0f ? (float) Math.toDegrees(2.0 * Math.atan(1.0 / m11)) : 70f;
        captured = true;
        if (LOG) {
            long now = System.currentTimeMillis();
            // lastLog starts at 0, so the first capture with logging enabled always logs.
            if (now - lastLog >= LOG_EVERY_MS) {
                lastLog = now;
                LOGGER.info("[PackEngine] first-person camera for Blockbench: {}", describe());
            }
        }
    }

    /**
     * False until a capture succeeds with an invertible matrix, and it never goes back to false.
     */
    public static boolean captured() {
        return captured;
    }

    /** Eye position in model space, Blockbench units. */
    public static Vector3f eye() {
        return new Vector3f(EYE);
    }

    /** A point ahead of the eye in model space, Blockbench units. */
    public static Vector3f target() {
        return new Vector3f(TARGET);
    }

    public static Vector3f up() {
        return new Vector3f(UP);
    }

    public static float fov() {
        return fov;
    }

    /**
     * Carry a view-space point into model space, in Blockbench units, through
     * {@link #TO_MODEL}.
     */
    public static Vector3f toModel(Vector3f view) {
        // Copies the argument so the caller's vector is left unchanged.
        return TO_MODEL.transformPosition(new Vector3f(view)).mul(16f);
    }

    public static String describe() {
        return String.format(Locale.ROOT,
                "position [%.2f, %.2f, %.2f] target [%.2f, %.2f, %.2f] fov %.1f up [%.2f, %.2f, %.2f]",
                EYE.x, EYE.y, EYE.z, TARGET.x, TARGET.y, TARGET.z, fov, UP.x, UP.y, UP.z);
    }
}
