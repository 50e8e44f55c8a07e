package com.brarira.packengine.client.hands;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Where a reaching arm actually ends up: the direction from the hand to the
 * shoulder, swung clear of the eye, with a steady roll and a length scale.
 */
public final class ArmSolver {

    /** The baked arm: shoulder to palm, in blocks. */
    public static final float ARM_LENGTH = 0.75f;

    /** How close to the eye the arm may pass before it is swung away. */
    public static final float EYE_CLEAR = 0.32f;

    /** The smallest scale an arm is shortened to, as a fraction of its full length. */
    public static final float MIN_LENGTH = 0.4f;

    /** An angle's worth of swing per scan step. */
    private static final float CLEAR_STEP = 0.10471976f;        // pi / 30
    /**
     * The scan tries steps 1 to 15, which swings the arm at most 15 × π/30 = π/2.
     */
    private static final int CLEAR_STEPS = 16;
    /**
     * Five halvings narrow the crossing from one step of π/30 down to π/960.
     */
    private static final int CLEAR_HALVINGS = 5;
    private static final int PUSH_STEPS = 12;

    private ArmSolver() {
    }

    /** One arm as the world sees it, from the hand at {@code at} toward {@code shoulder}; null when they coincide. */
    public static @Nullable WorldArm reach(HandView view, Vec3 at, Vec3 shoulder,
                                           Vector3f keepFacing, float faceCommit, boolean left) {
        Vector3f along = direction3(at, shoulder);
        // A hand within about a millimetre of the shoulder has no usable direction.
        if (along.lengthSquared() < 1.0e-6f) return null;

        // needed is capped at a full arm. For example, a hand 0.45 from the shoulder gives length
        // 0.6, and one 0.2 away gives 0.27, which is raised to MIN_LENGTH.
        float needed = Math.min(along.length(), ARM_LENGTH);
        along.normalize();
        // Scale the arm down when the hand is closer than a full arm, never below MIN_LENGTH.
        float length = Math.max(MIN_LENGTH, needed / ARM_LENGTH);

        // along is rewritten in place here, after it has been normalized.
        clearEyeSwing(view, at, along, needed, EYE_CLEAR);

        // The roll is solved after the eye swing, so the facing is made perpendicular to the final
        // direction.
        Vector3f z = perpendicular(steady(keepFacing, view, faceCommit), along);

        return new WorldArm(at, basis(along, z), length, left);
    }

    /**
     * Like {@link #reach}, for a hand part way ({@code swing}) from {@code prevAt}
     * to {@code at}: the arm follows the in-flight point, and the roll solved for
     * the landed point is turned along with the arm's direction.
     */
    public static @Nullable WorldArm reachIn(HandView view, Vec3 prevAt, Vec3 at, float swing,
                                             Vec3 shoulder, Vector3f keepFacing, float faceCommit, boolean left) {
        WorldArm arm = reach(view, at, shoulder, keepFacing, faceCommit, left);
        // At swing 1 or more, the landed arm is the answer and no second solve is needed.
        if (swing >= 1f) return arm;

        WorldArm previous = reach(view, prevAt.lerp(at, swing), shoulder, keepFacing, faceCommit, left);
        // If either solve fails, the in-flight arm (possibly null) is returned without carrying
        // the roll over.
        if (arm == null || previous == null) return previous;

        Vector3f towardNow = arm.basis().getColumn(1, new Vector3f());
        Vector3f towardThen = previous.basis().getColumn(1, new Vector3f());
        // The turn from the landed direction to the in-flight one...
        Quaternionf turn = new Quaternionf().rotationTo(towardNow, towardThen);
        // ...carries the landed roll over to the in-flight arm.
        Vector3f z = arm.basis().getColumn(2, new Vector3f()).rotate(turn);
        z = perpendicular(z, towardThen);
        // The in-flight arm keeps its own hand point and length. Only its roll comes from the
        // landed arm.
        return new WorldArm(previous.at(), basis(towardThen, z), previous.length(), previous.left());
    }

    /**
     * Swing the arm toward the view's down until it passes at least
     * {@code clear} from the eye. Nothing changes when the eye is already
     * clear, or when the hand itself is within {@code clear} of it.
     */
    public static void clearEyeSwing(HandView view, Vec3 hand, Vector3f along, float reach,
                                     float clear) {
        Vector3f toEye = toEye(view.eye(), hand);
        if (toEye.length() <= clear || eyeGap(toEye, along, reach) >= clear) return;

        Vector3f down = new Vector3f(view.up()).negate();
        // Down with its component along the arm removed. The swing then stays in the plane of the
        // arm and the view's down. When the arm lies along the view's up axis, no swing is
        // possible.
        Vector3f push = new Vector3f(down).sub(new Vector3f(along).mul(down.dot(along)));
        if (push.lengthSquared() < 1.0e-6f) return;
        push.normalize();

        // Scan for the first clear swing angle, then refine that crossing by interval halving.
        Vector3f start = new Vector3f(along);
        // hi < 0 means no clear angle has been found yet. lo is always the last angle still
        // blocked, and hi the first clear one.
        float lo = 0f, hi = -1f;
        for (int step = 1; step < CLEAR_STEPS; step++) {
            float angle = step * CLEAR_STEP;
            if (eyeGap(toEye, swung(start, push, angle), reach) >= clear) {
                hi = angle;
                break;
            }
            lo = angle;
        }
        // No clear step found: take the farthest swing tried.
        if (hi < 0f) {
            // After the full scan, lo is 15 steps, which is π/2.
            along.set(swung(start, push, lo));
            return;
        }
        for (int i = 0; i < CLEAR_HALVINGS; i++) {
            float mid = 0.5f * (lo + hi);
            if (eyeGap(toEye, swung(start, push, mid), reach) >= clear) hi = mid; else lo = mid;
        }
        // The clear end, hi, is taken, so the result is known to pass at least clear from the eye.
        along.set(swung(start, push, hi));
    }

    /**
     * Push the arm toward the view's down in steps until it passes at least
     * {@code clear} from the eye, or the step budget runs out.
     */
    public static void clearEyePush(Vec3 eye, Vector3f viewUp, Vec3 hand, Vector3f along,
                                    float reach, float clear) {
        Vector3f toEye = toEye(eye, hand);
        Vector3f down = new Vector3f(viewUp).negate();
        for (int i = 0; i < PUSH_STEPS; i++) {
            // The nearest point to the eye on the arm segment [0, reach].
            float projected = Mth.clamp(toEye.dot(along), 0f, reach);
            float distance = new Vector3f(along).mul(projected).sub(toEye).length();
            if (distance >= clear) return;
            Vector3f push = new Vector3f(down).sub(new Vector3f(along).mul(down.dot(along)));
            if (push.lengthSquared() < 1.0e-6f) return;
            // The shortfall divided by the distance along the arm approximates the angle needed.
            // The 0.1 floor bounds it near the hand, and the extra 0.05 keeps each step from
            // stalling. For example, distance 0.2, clear 0.32 and projected 0.4 push by 0.12/0.4 +
            // 0.05 = 0.35.
            along.add(push.normalize().mul((clear - distance) / Math.max(projected, 0.1f) + 0.05f))
                    .normalize();
        }
    }

    /** The closest approach of the arm segment [0, reach] along {@code along} to the eye. */
    public static float eyeGap(Vector3f toEye, Vector3f along, float reach) {
        float projected = Mth.clamp(toEye.dot(along), 0f, reach);
        return new Vector3f(along).mul(projected).sub(toEye).length();
    }

    /** The unit direction {@code angle} along the circle through {@code dir} and {@code push}. */
    public static Vector3f swung(Vector3f dir, Vector3f push, float angle) {
        // For a unit dir and a unit push perpendicular to it, the sum already has unit length. The
        // normalize keeps it unit otherwise.
        return new Vector3f(dir).mul(Mth.cos(angle)).add(new Vector3f(push).mul(Mth.sin(angle))).normalize();
    }

    /** The caller's facing plus the view's ahead axis weighted by {@code faceCommit}. */
    public static Vector3f steady(Vector3f keepFacing, HandView view, float faceCommit) {
        // ahead() returns a fresh vector, so neither view nor keepFacing is modified here.
        return view.ahead().mul(faceCommit).add(keepFacing);
    }

    /**
     * The facing axis made perpendicular to {@code toward}. When the two are
     * parallel it falls back to the first workable axis so the basis never
     * goes singular.
     */
    public static Vector3f perpendicular(Vector3f facing, Vector3f toward) {
        Vector3f z = new Vector3f(facing).sub(new Vector3f(toward).mul(facing.dot(toward)));
        if (z.lengthSquared() < 1.0e-6f) {
            // The fallback is -Y with its toward-component removed. If toward is vertical too, +X
            // is used.
            z.set(0f, -1f, 0f).sub(new Vector3f(toward).mul(-toward.y));
            if (z.lengthSquared() < 1.0e-6f) z.set(1f, 0f, 0f);
        }
        return z.normalize();
    }

    /** The unit direction from {@code from} to {@code to}, or +Y when they coincide. */
    public static Vector3f direction(Vec3 from, Vec3 to) {
        Vector3f r = direction3(from, to);
        return r.lengthSquared() < 1.0e-8f ? new Vector3f(0f, 1f, 0f) : r.normalize();
    }

    /** Orthonormal basis: +Y along {@code along}, +Z the part's facing given perpendicular to it, +X their cross. */
    public static Matrix3f basis(Vector3f along, Vector3f z) {
        // The basis is orthonormal only if along and z are unit length and perpendicular, as
        // perpendicular() returns them.
        Vector3f x = new Vector3f(along).cross(z).normalize();
        return new Matrix3f().setColumn(0, x).setColumn(1, along).setColumn(2, z);
    }

    private static Vector3f direction3(Vec3 from, Vec3 to) {
        return new Vector3f((float) (to.x - from.x), (float) (to.y - from.y), (float) (to.z - from.z));
    }

    private static Vector3f toEye(Vec3 eye, Vec3 hand) {
        return new Vector3f((float) (eye.x - hand.x), (float) (eye.y - hand.y), (float) (eye.z - hand.z));
    }
}
