package com.brarira.packengine.client.armor;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.packengine.engine.geo.GeoBone;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * The pose a Geo armor model stands at when a {@link ArmorRenderHook} draws against one of its
 * bones. Captured during rendering, before the bone's pivot is applied. The draw itself is the
 * consumer's: it supplies its own buffer and light.
 */
public record ArmorBonePose(GeoBone bone, Matrix4f pose, Matrix3f normal) {
    /** Copies the pose, so the live stack can keep changing. */
    public static ArmorBonePose capture(PoseStack stack, GeoBone bone) {
        // Both matrices are copied because the stack's entry changes as rendering goes on; a held
        // reference would follow it.
        return new ArmorBonePose(bone, new Matrix4f(stack.last().pose()), new Matrix3f(stack.last().normal()));
    }

    /**
     * A fresh stack carrying the captured pose, shifted to the bone's pivot, in block units.
     * Push whatever extra the drawing works in on top.
     */
    public PoseStack atPivot() {
        PoseStack stack = new PoseStack();
        stack.last().pose().set(pose);
        stack.last().normal().set(normal);
        // Pivots are in model pixels, 16 to a block: a pivot of 8 lands half a block out.
        stack.translate(bone.pivotX / 16.0F, bone.pivotY / 16.0F, bone.pivotZ / 16.0F);
        return stack;
    }
}
