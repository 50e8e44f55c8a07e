// Stand-in for Minecraft's net.minecraft.client.Camera: only the members PackEngine calls.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** The view: eye position, yaw and pitch (degrees), and the axes they give. */
public class Camera {
    private Vec3 position = Vec3.ZERO;
    private float xRot;
    private float yRot;
    private boolean detached;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);

    /**
     * Yaw 0 looks along +Z, positive pitch looks down; forward, up and left follow.
     */
    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.PI - (float) Math.toRadians(yRot), -(float) Math.toRadians(xRot), 0.0F);
        rotation.transform(forwards.set(0.0F, 0.0F, -1.0F));
        rotation.transform(up.set(0.0F, 1.0F, 0.0F));
        rotation.transform(left.set(-1.0F, 0.0F, 0.0F));
    }

    /**
     * The frame's camera: at the entity's eyes, looking where it looks (turned round when
     * {@code thirdPersonReverse}); {@code detached} is third person.
     */
    public void setup(Level level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        this.detached = detached;
        // partialTick and level are ignored: the game lerps between the entity's old and new eye
        // positions and, when detached, pulls the camera back up to four blocks, stopping at
        // blocks in the way.
        setPosition(entity.getEyePosition());
        setRotation(entity.getYRot() + (thirdPersonReverse ? 180.0F : 0.0F),
                thirdPersonReverse ? -entity.getXRot() : entity.getXRot());
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    /** Host: third person (detached) or first person. */
    public void setDetached(boolean detached) {
        this.detached = detached;
    }

    public Vec3 position() {
        return position;
    }

    public float xRot() {
        return xRot;
    }

    public float yRot() {
        return yRot;
    }

    public Quaternionf rotation() {
        return rotation;
    }

    public boolean isDetached() {
        return detached;
    }

    public Vector3fc forwardVector() {
        return forwards;
    }

    public Vector3fc upVector() {
        return up;
    }

    public Vector3fc leftVector() {
        return left;
    }
}
