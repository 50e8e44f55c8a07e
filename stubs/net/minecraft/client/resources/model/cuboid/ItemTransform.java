// Stand-in for Minecraft's net.minecraft.client.resources.model.cuboid.ItemTransform: only the members PackEngine calls.
package net.minecraft.client.resources.model.cuboid;

import com.mojang.blaze3d.vertex.PoseStack;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** A display transform: rotation (degrees), translation (blocks) and scale. */
public record ItemTransform(Vector3fc rotation, Vector3fc translation, Vector3fc scale) {
    public static final ItemTransform NO_TRANSFORM =
            new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1.0F, 1.0F, 1.0F));

    /** Applies the transform to a pose; the left hand mirrors it across X. */
    public void apply(boolean leftHand, PoseStack.Pose pose) {
        if (this == NO_TRANSFORM) return;
        float sign = leftHand ? -1.0F : 1.0F;
        float rx = (float) Math.toRadians(rotation.x());
        float ry = (float) Math.toRadians(rotation.y()) * sign;
        float rz = (float) Math.toRadians(rotation.z()) * sign;
        Quaternionf turn = new Quaternionf().rotationXYZ(rx, ry, rz);
        pose.pose().translate(translation.x() * sign, translation.y(), translation.z())
                .rotate(turn).scale(scale.x(), scale.y(), scale.z());
        // Only the rotation reaches the normal matrix here. Minecraft's PoseStack.Pose.scale also
        // adjusts the normals when the scale is unequal across axes or negative.
        pose.normal().rotate(turn);
    }
}
