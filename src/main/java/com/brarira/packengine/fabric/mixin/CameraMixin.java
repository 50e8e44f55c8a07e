package com.brarira.packengine.fabric.mixin;

import com.brarira.packengine.client.CameraAnimationHandler;

import net.minecraft.client.Camera;

import org.joml.Vector3fc;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds {@link CameraAnimationHandler}'s offsets to the camera once it is set up, as NeoForge's
 * camera angles event does.
 */
@Mixin(Camera.class)
public abstract class CameraMixin {

    /**
     * At TAIL the camera holds the entity's yaw and pitch, so the offsets are added to them and
     * normal mouse look stays intact. setRotation rebuilds the up and left vectors with no roll, so
     * the roll then turns them about the view axis.
     */
    @Inject(method = "setup", at = @At("TAIL"))
    private void packengine$animate(CallbackInfo ci) {
        Camera camera = (Camera) (Object) this;
        if (!CameraAnimationHandler.applies(camera)) return;
        CameraInvoker invoker = (CameraInvoker) this;
        invoker.packengine$setRotation(camera.yRot() + CameraAnimationHandler.yawOffset(),
                camera.xRot() + CameraAnimationHandler.pitchOffset());
        float roll = (float) Math.toRadians(CameraAnimationHandler.rollOffset());
        Vector3fc forward = camera.forwardVector();
        invoker.packengine$up().rotateAxis(roll, forward.x(), forward.y(), forward.z());
        invoker.packengine$left().rotateAxis(roll, forward.x(), forward.y(), forward.z());
    }
}
