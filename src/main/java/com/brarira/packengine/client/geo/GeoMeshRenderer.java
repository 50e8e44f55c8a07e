package com.brarira.packengine.client.geo;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.brarira.packengine.engine.anim.AnimInstance;
import com.brarira.packengine.engine.anim.BonePose;
import com.brarira.packengine.engine.geo.GeoBone;
import com.brarira.packengine.engine.geo.GeoCube;
import com.brarira.packengine.engine.geo.GeoModel;
import com.brarira.packengine.engine.geo.GeoQuad;

import net.minecraft.util.ARGB;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Walks a {@link GeoModel} skeleton. For every bone the walker puts the matrix
 * stack into the bone's space (animated position, then rotation and scale about
 * the bone's pivot) and hands it to an optional hook, so a consumer can attach
 * something at that joint ({@link #prepMatrixForBone}). Given a buffer, the walk
 * also writes every visible cube's quads straight into it.
 */
public final class GeoMeshRenderer {

    /** Render this bone and its subtree. */
    public static final int VISIBLE = 0;
    /** Skip this bone's cubes; children and overlay hooks still run. */
    public static final int HIDE_CUBES = 1;
    /** Skip this bone's children; its own cubes still render. */
    public static final int HIDE_CHILDREN = 2;
    /** Hide the whole subtree. */
    public static final int HIDE = HIDE_CUBES | HIDE_CHILDREN;

    /** Per-bone hook: draws overlays already parented to the bone and returns a {@code HIDE_*} flag. */
    @FunctionalInterface
    public interface BoneHook {
        /**
         * The stack is already in the bone's frame. The returned int is read as a bitmask of
         * HIDE_CUBES and HIDE_CHILDREN.
         */
        int bone(GeoModel model, int index, PoseStack pose);
    }

    private GeoMeshRenderer() {
    }

    /** Walk the whole tree, calling {@code hook} in each bone's frame. */
    public static void walk(GeoModel model, @Nullable BonePose pose, PoseStack stack, BoneHook hook) {
        // With no buffer, no geometry is written and only the hook runs, so the light, overlay and
        // colour arguments are placeholders.
        render(model, pose, stack, null, 0, 0, 1f, 1f, 1f, 1f, hook);
    }

    /** {@link AnimInstance} poses pass straight in. */
    public static void walk(GeoModel model, @Nullable AnimInstance pose, PoseStack stack, BoneHook hook) {
        // The cast selects the BonePose overload. Without it, this call would resolve to itself
        // and recurse forever.
        walk(model, (BonePose) pose, stack, hook);
    }

    /** Render every root (and, through it, the whole tree) into buffer {@code buffer}. */
    public static void render(GeoModel model, @Nullable BonePose pose, PoseStack stack,
                              @Nullable VertexConsumer buffer, int light, int overlay,
                              float red, float green, float blue, float alpha, @Nullable BoneHook hook) {
        for (int root : model.roots()) {
            renderBone(model, root, pose, stack, buffer, light, overlay, red, green, blue, alpha, hook);
        }
    }

    /** {@link AnimInstance} poses pass straight in. */
    public static void render(GeoModel model, @Nullable AnimInstance pose, PoseStack stack,
                              @Nullable VertexConsumer buffer, int light, int overlay,
                              float red, float green, float blue, float alpha, @Nullable BoneHook hook) {
        render(model, (BonePose) pose, stack, buffer, light, overlay, red, green, blue, alpha, hook);
    }

    private static void renderBone(GeoModel model, int index, @Nullable BonePose pose, PoseStack stack,
                                   @Nullable VertexConsumer buffer, int light, int overlay,
                                   float red, float green, float blue, float alpha,
                                   @Nullable BoneHook hook) {
        GeoBone bone = model.bone(index);
        // The push/pop pair keeps one sibling's transform from leaking into the next. Children
        // inherit this bone's frame because they are walked before the pop.
        stack.pushPose();
        prepMatrixForBone(stack, bone, pose);

        // When a hook is given, it alone decides visibility. neverRender is consulted only when
        // there is no hook.
        int mask = hook != null ? hook.bone(model, index, stack) : (bone.neverRender ? HIDE_CUBES : VISIBLE);

        if (buffer != null && (mask & HIDE_CUBES) == 0) {
            for (GeoCube cube : bone.cubes) {
                // Each cube gets its own frame, because renderCube changes the stack for its pivot
                // rotation.
                stack.pushPose();
                renderCube(stack, cube, buffer, light, overlay, red, green, blue, alpha);
                stack.popPose();
            }
        }
        if ((mask & HIDE_CHILDREN) == 0) {
            for (int i = 0, n = bone.childCount(); i < n; i++) {
                renderBone(model, bone.child(i), pose, stack, buffer, light, overlay, red, green, blue, alpha, hook);
            }
        }
        stack.popPose();
    }

    /** {@link AnimInstance} poses pass straight in. */
    public static void prepMatrixForBone(PoseStack stack, GeoBone bone, @Nullable AnimInstance pose) {
        prepMatrixForBone(stack, bone, (BonePose) pose);
    }

    public static void prepMatrixForBone(PoseStack stack, GeoBone bone, @Nullable BonePose pose) {
        int bi = bone.index;
        // Without a pose, the bone sits at its rest rotation with no offset and unit scale.
        float px = pose == null ? 0f : pose.posX(bi);
        float py = pose == null ? 0f : pose.posY(bi);
        float pz = pose == null ? 0f : pose.posZ(bi);
        float rx = pose == null ? bone.rotX : pose.rotX(bi);
        float ry = pose == null ? bone.rotY : pose.rotY(bi);
        float rz = pose == null ? bone.rotZ : pose.rotZ(bi);
        float sx = pose == null ? 1f : pose.scaleX(bi);
        float sy = pose == null ? 1f : pose.scaleY(bi);
        float sz = pose == null ? 1f : pose.scaleZ(bi);

        // Animation position is in model units (1/16 block), mirrored in x.
        // Rotation (Z, then Y, then X) and scale apply about the bone's pivot.
        stack.translate(-px / 16f, py / 16f, pz / 16f);
        // Pivots are stored in model units. For example, a pivot at (8, 24, 0) lies at (0.5, 1.5,
        // 0) blocks.
        stack.translate(bone.pivotX / 16f, bone.pivotY / 16f, bone.pivotZ / 16f);
        // A zero angle only skips the multiply. Nonzero angles are taken as radians.
        if (rz != 0f) stack.mulPose(Axis.ZP.rotation(rz));
        if (ry != 0f) stack.mulPose(Axis.YP.rotation(ry));
        if (rx != 0f) stack.mulPose(Axis.XP.rotation(rx));
        stack.scale(sx, sy, sz);
        stack.translate(-bone.pivotX / 16f, -bone.pivotY / 16f, -bone.pivotZ / 16f);
    }

    // Rotates the cube about its own pivot, then writes each quad's vertices
    // straight into the consumer.
    private static void renderCube(PoseStack stack, GeoCube cube, VertexConsumer buffer,
                                   int light, int overlay, float red, float green, float blue, float alpha) {
        stack.translate(cube.pivotX / 16.0, cube.pivotY / 16.0, cube.pivotZ / 16.0);
        // ROTATION is overwritten by each rotationXYZ call. The three axes are applied separately,
        // in the same Z, Y, X order the bones use.
        stack.mulPose(ROTATION.rotationXYZ(0f, 0f, cube.rotZ));
        stack.mulPose(ROTATION.rotationXYZ(0f, cube.rotY, 0f));
        stack.mulPose(ROTATION.rotationXYZ(cube.rotX, 0f, 0f));
        stack.translate(-cube.pivotX / 16.0, -cube.pivotY / 16.0, -cube.pivotZ / 16.0);

        // The normal matrix is read after the cube's rotation, so normals turn with the cube.
        Matrix3f n = stack.last().normal();
        Matrix4f p = stack.last().pose();

        // On cubes with zero thickness along an axis, negative normal
        // components are flipped to point positive.
        boolean xZero = cube.sizeX == 0.0;
        boolean yZero = cube.sizeY == 0.0;
        boolean zZero = cube.sizeZ == 0.0;

        int color = ARGB.colorFromFloat(alpha, red, green, blue);
        for (GeoQuad quad : cube.quads) {
            // Null entries in quads are skipped and produce no vertices.
            if (quad == null) continue;
            Vector3f norm = n.transform(quad.normalX, quad.normalY, quad.normalZ, NORMAL);
            if (norm.x < 0f && (yZero || zZero)) norm.x = -norm.x;
            if (norm.y < 0f && (xZero || zZero)) norm.y = -norm.y;
            if (norm.z < 0f && (xZero || yZero)) norm.z = -norm.z;
            float[] pos = quad.positions;
            float[] uv = quad.uvs;
            // Every quad has exactly four vertices. Vertex i reads positions[3i..3i+2] and
            // uvs[2i..2i+1], so positions holds 12 floats and uvs holds 8.
            for (int i = 0; i < 4; i++) {
                Vector4f v = p.transform(pos[i * 3], pos[i * 3 + 1], pos[i * 3 + 2], 1f, POSITION);
                buffer.addVertex(v.x, v.y, v.z, color, uv[i * 2], uv[i * 2 + 1],
                        overlay, light, norm.x, norm.y, norm.z);
            }
        }
    }

    /**
     * These are scratch objects shared by every call. Each transform overwrites them, so rendering
     * must not run on two threads at once.
     */
    private static final Vector3f NORMAL = new Vector3f();
    private static final Vector4f POSITION = new Vector4f();
    private static final Quaternionf ROTATION = new Quaternionf();

}
