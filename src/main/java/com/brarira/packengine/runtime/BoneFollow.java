package com.brarira.packengine.runtime;

import com.brarira.packengine.engine.anim.AnimationClip;
import com.brarira.packengine.engine.anim.LoopType;
import com.brarira.packengine.engine.geo.GeoBone;
import com.brarira.packengine.engine.geo.GeoCube;
import com.brarira.packengine.engine.geo.GeoModel;
import com.brarira.packengine.engine.geo.GeoQuad;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Follows one hitbox bone through an animation clip on the server: the bone chain's
 * transforms are rebuilt on JOML matrices, and the sampled points are shifted into the
 * first-person view frame by a fixed anchor ({@link #CAMERA_ANCHOR} for camera-rooted
 * models, {@link #HAND_ANCHOR} otherwise).
 */
public final class BoneFollow {

    /** Where the camera bone's pivot sits in the view frame. */
    private static final Vector3f CAMERA_ANCHOR = new Vector3f(0f, 0.01f, -0.06f);

    /** The view-frame origin used when the model has no camera pivot. */
    private static final Vector3f HAND_ANCHOR = new Vector3f(0.56f, -0.51f, -0.72f);

    private final GeoModel model;
    private final Map<String, AnimationClip> clips;
    private final int bone;
    /**
     * Bone indices from the root down, ending with bone itself.
     */
    private final int[] chain;
    private final Vector3f origin;

    public BoneFollow(GeoModel model, Map<String, AnimationClip> clips, int bone,
                      Vector3f cameraPivot, float[] firstPersonOffset) {
        this.model = model;
        this.clips = clips;
        this.bone = bone;

        // The path from the root down to, and including, the bone itself.
        List<Integer> path = new ArrayList<>();
        // A negative parent ends the walk. Prepending puts the root first, so parents are applied
        // before children.
        for (int at = bone; at >= 0; at = model.bone(at).parent) {
            path.add(0, at);
        }
        this.chain = path.stream().mapToInt(Integer::intValue).toArray();

        // Camera-rooted models are placed relative to the camera pivot, others at the
        // hand anchor.
        this.origin = cameraPivot != null
                ? new Vector3f(CAMERA_ANCHOR).sub(cameraPivot)
                : new Vector3f(HAND_ANCHOR);

        // The first-person offset, authored in pixels.
        if (firstPersonOffset != null) {
            // Pixels to blocks at 16 per block: an offset of 8 moves the origin half a block. The
            // array needs at least three entries.
            this.origin.add(firstPersonOffset[0] / 16f, firstPersonOffset[1] / 16f,
                    firstPersonOffset[2] / 16f);
        }
    }

    /** Whether {@code clip} names a clip this bone can be sampled with. */
    public boolean hasClip(String clip) {
        return clip != null && clips.containsKey(clip);
    }

    /**
     * Samples the bone at animation time {@code tick} into two points in the view frame:
     * the grip (the bone's pivot) and the tip (the vertex of the bone and its children
     * farthest from the grip).
     *
     * @return false when the bone and its children have no geometry to take a tip from.
     */
    public boolean sample(String clip, double tick, Vector3f grip, Vector3f tip) {
        // A null or unknown clip samples the rest pose: apply then uses only each bone's own
        // rotation.
        AnimationClip animation = clip == null ? null : clips.get(clip);
        if (animation != null && animation.length() > 0) {
            // looping clips serve time modulo their length; others clamp to their end pose.
            if (animation.loop() == LoopType.LOOP) {
                // Example: length 20 and tick 45 sample at 5.
                tick %= animation.length();
            } else {
                // Past its end a non-looping clip holds its last pose: tick 45 of a 20-long clip
                // samples at 20.
                tick = Math.min(tick, animation.length());
            }
        }

        // Applied root first, so each bone's transform sits inside its parent's.
        Matrix4f matrix = new Matrix4f();
        for (int index : chain) {
            apply(matrix, model.bone(index), animation, tick);
        }

        // The bone's own pivot is the grip, the farthest drawn vertex from it is the tip.
        GeoBone weapon = model.bone(bone);
        // Pivots are in pixels like every model coordinate here, hence the division by 16.
        matrix.transformPosition(weapon.pivotX / 16f, weapon.pivotY / 16f, weapon.pivotZ / 16f, grip);
        // Starts below any squared distance, so it stays negative only when no vertex was visited.
        // A vertex lying exactly on the grip still counts, as 0 > -1.
        float[] best = {-1f};
        furthest(matrix, bone, animation, tick, grip, tip, best);
        if (best[0] < 0f) {
            return false;
        }

        // Both points move by the same origin, so the grip-to-tip distance found above is
        // unchanged.
        grip.add(origin);
        tip.add(origin);
        return true;
    }

    /** Walks the bone and its children, keeping in {@code tip} the vertex farthest from
     *  {@code grip} and in {@code best} its squared distance. */
    private void furthest(Matrix4f matrix, int index, AnimationClip animation, double tick,
                          Vector3f grip, Vector3f tip, float[] best) {
        GeoBone b = model.bone(index);
        Vector3f point = new Vector3f();
        for (GeoCube cube : b.cubes) {
            // A copy per cube, so one cube's rotation about its own pivot, in the same Z, Y, X
            // order as bones, never reaches its siblings.
            Matrix4f cubeMatrix = new Matrix4f(matrix)
                    .translate(cube.pivotX / 16f, cube.pivotY / 16f, cube.pivotZ / 16f)
                    .rotateZ(cube.rotZ)
                    .rotateY(cube.rotY)
                    .rotateX(cube.rotX)
                    .translate(-cube.pivotX / 16f, -cube.pivotY / 16f, -cube.pivotZ / 16f);
            for (GeoQuad quad : cube.quads) {
                // A null quad contributes no vertices.
                if (quad == null) {
                    continue;
                }
                float[] p = quad.positions; // flat x,y,z per vertex
                // Reads four vertices, so positions must hold at least 12 floats.
                for (int v = 0; v < 4; v++) {
                    cubeMatrix.transformPosition(p[v * 3], p[v * 3 + 1], p[v * 3 + 2], point);
                    float distance = point.distanceSquared(grip);
                    // Strictly greater: on a tie the first vertex visited stays the tip.
                    if (distance > best[0]) { best[0] = distance; tip.set(point); }
                }
            }
        }
        for (int i = 0, n = b.childCount(); i < n; i++) {
            int child = b.child(i);
            // Each child works on its own copy, so siblings all start from this bone's matrix
            // rather than from one another's.
            Matrix4f childMatrix = new Matrix4f(matrix);
            apply(childMatrix, model.bone(child), animation, tick);
            furthest(childMatrix, child, animation, tick, grip, tip, best);
        }
    }

    /** Applies one bone's transform: the animated position, then rotation (Z, Y, X) and
     *  scale about the bone's pivot. */
    private static void apply(Matrix4f matrix, GeoBone bone, AnimationClip animation, double tick) {
        // Without a clip these defaults leave only the bone's rest rotation.
        double[] rot = {0, 0, 0};
        double[] pos = {0, 0, 0};
        double[] scale = {1, 1, 1};
        if (animation != null) {
            animation.sampleRotation(bone.name, tick, rot);
            animation.samplePosition(bone.name, tick, pos);
            animation.sampleScale(bone.name, tick, scale);
        }
        float rx = (float) rot[0] + bone.rotX;
        float ry = (float) rot[1] + bone.rotY;
        float rz = (float) rot[2] + bone.rotZ;

        // The animated X offset is negated, Y and Z are not. All three are in pixels.
        matrix.translate((float) -pos[0] / 16f, (float) pos[1] / 16f, (float) pos[2] / 16f);
        // Translate to the pivot, rotate and scale, then translate back, so rotation and scale act
        // about the pivot rather than the model origin.
        matrix.translate(bone.pivotX / 16f, bone.pivotY / 16f, bone.pivotZ / 16f);
        // A zero angle would leave the matrix unchanged, so it is skipped.
        if (rz != 0) matrix.rotateZ(rz);
        if (ry != 0) matrix.rotateY(ry);
        if (rx != 0) matrix.rotateX(rx);
        matrix.scale((float) scale[0], (float) scale[1], (float) scale[2]);
        matrix.translate(-bone.pivotX / 16f, -bone.pivotY / 16f, -bone.pivotZ / 16f);
    }
}
