package com.brarira.packengine.client.hands;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * The camera frame an arm reaches through: the eye position and the view's
 * forward, up and right axes.
 */
public record HandView(Vec3 eye, Vector3f forward, Vector3f up, Vector3f right) {

    /** The main camera's frame. */
    public static HandView camera() {
        Camera camera = Minecraft.getInstance().gameRenderer.mainCamera();
        // The axes are copied, and right is the negated left vector.
        return new HandView(
                camera.position(),
                new Vector3f(camera.forwardVector()),
                new Vector3f(camera.upVector()),
                new Vector3f(camera.leftVector()).negate());
    }

    /** The horizontal direction the view faces: a stable roll reference. */
    public Vector3f ahead() {
        // Combining forward and up this way cancels the pitch, leaving the horizontal facing.
        Vector3f a = new Vector3f(forward).mul(up.y).add(new Vector3f(up).mul(-forward.y));
        // The y term is already forward.y·up.y − up.y·forward.y = 0 in exact arithmetic, so this
        // only clears rounding.
        a.y = 0f;
        // Without a horizontal component, the view falls back to +Z as ahead.
        return a.lengthSquared() < 1.0e-6f ? new Vector3f(0f, 0f, 1f) : a.normalize();
    }

    /** A world point at the given view-frame offset from the eye. */
    public Vec3 offset(double right, double up, double forward) {
        return eye.add(
                this.right.x * right + this.up.x * up + this.forward.x * forward,
                this.right.y * right + this.up.y * up + this.forward.y * forward,
                this.right.z * right + this.up.z * up + this.forward.z * forward);
    }

    /**
     * A point with {@code target}'s sideways offset and depth in the view
     * frame, dropped below it.
     *
     * @param below how many units down per unit of depth
     * @param extraDrop how much farther down, regardless of depth
     * @param depthFloor nearest the eye that counts as depth
     */
    public Vec3 away(Vec3 target, double below, double extraDrop, double depthFloor) {
        double dx = target.x - eye.x, dy = target.y - eye.y, dz = target.z - eye.z;
        double side = dx * this.right.x + dy * this.right.y + dz * this.right.z;
        // Depth is floored, so targets beside or behind the eye still land in front of it.
        double depth = Math.max(depthFloor, dx * forward.x + dy * forward.y + dz * forward.z);
        // The drop is depth·below + extraDrop. For example, depth 0.5, below 0.4 and extraDrop 0.1
        // drop 0.3.
        return offset(side, -(depth * below + extraDrop), depth);
    }

    /**
     * Nudge two hand targets apart along the view's horizontal right until
     * their spacing reaches {@code width}, easing in over {@code lock} on
     * either side of it. {@code firstBias} is the share the first hand moves.
     */
    public Vec3[] apart(Vec3 first, Vec3 second, float firstBias, double width, double lock) {
        Vec3 right = new Vec3(this.right.x, 0.0, this.right.z);
        // When the view is rolled so right is vertical, there is no horizontal axis to nudge
        // along.
        if (right.lengthSqr() < 1.0e-6) return new Vec3[] { first, second };
        right = right.normalize();

        // This is signed: positive when first lies to the right of second, so crossed hands get
        // more than width added.
        double projected = first.subtract(second).dot(right);
        if (projected >= width + lock) return new Vec3[] { first, second };
        // The quadratic meets the linear branch with equal value and slope at width − lock, and
        // reaches 0 at width + lock. For example, width 0.3, lock 0.1 and projected 0.3 give
        // 0.1²/0.4 = 0.025.
        double gap = projected <= width - lock
                ? width - projected
                : (width + lock - projected) * (width + lock - projected) / (4.0 * lock);
        // The two moves together widen the spacing by exactly gap.
        return new Vec3[] {
                first.add(right.scale(gap * firstBias)),
                second.subtract(right.scale(gap * (1.0 - firstBias)))
        };
    }
}
