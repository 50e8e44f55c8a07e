package com.brarira.packengine.fabric.mixin;

import net.minecraft.client.Camera;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Access to the camera's rotation setter and its up and left vectors.
 */
@Mixin(Camera.class)
public interface CameraInvoker {

    /** Sets the camera's yaw and pitch. */
    @Invoker("setRotation")
    void packengine$setRotation(float yaw, float pitch);

    /**
     * These return the camera's own vector objects, not copies, so changing them changes the
     * camera.
     */
    @Accessor("up")
    Vector3f packengine$up();

    @Accessor("left")
    Vector3f packengine$left();
}
