/*
 * Draws a player arm at an arbitrary spot by building a local frame from an offset and a 3x3
 * basis, stretching it along Y by the arm length and handing the mesh to PlayerArms. The WorldArm
 * overload makes the arm's position relative to the given origin and always uses a stretch of 1.
 */
package com.brarira.packengine.client.hands;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

public final class WorldHands {

    private WorldHands() {}

    public static void draw(PoseStack pose, SubmitNodeCollector collector,
                            AbstractClientPlayer player, WorldArm arm,
                            Vec3 origin, int packedLight) {
        draw(pose, collector, player, arm.at().subtract(origin), arm.basis(),
                arm.length(), arm.left(), 1F, packedLight);
    }

    public static void draw(PoseStack pose, SubmitNodeCollector collector,
                            AbstractClientPlayer player, Vec3 offset, Matrix3f basis,
                            float length, boolean left, float stretch, int packedLight) {
        // The push and pop keep the frame and the length scale from leaking into later draws on
        // the same stack.
        pose.pushPose();
        frame(pose, offset, basis);
        pose.scale(1F, length, 1F);
        PlayerArms.draw(pose, collector, player, left, stretch, packedLight);
        pose.popPose();
    }

    public static void frame(PoseStack pose, Vec3 offset, Matrix3f basis) {
        pose.translate(offset.x, offset.y, offset.z);
        // The 3x3 basis is widened to a 4x4 with no translation, so it rotates and scales about
        // the point already moved to.
        pose.mulPose(new Matrix4f().set(basis));
    }
}
