package com.brarira.packengine.fabric.mixin;

import net.minecraft.class_4184;

import org.joml.Vector3f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;
import org.spongepowered.asm.mixin.gen.Invoker;

/**
 * Access to the camera's rotation setter and its up and left vectors.
 */
@Mixin(class_4184.class)
public interface CameraInvoker {

    /** Sets the camera's yaw and pitch. */
    @Invoker("method_19325")
    void packengine$setRotation(float yaw, float pitch);

    /**
     * These return the camera's own vector objects, not copies, so changing them changes the
     * camera.
     */
    @Accessor("field_18715")
    Vector3f packengine$up();

    @Accessor("field_18716")
    Vector3f packengine$left();
}
