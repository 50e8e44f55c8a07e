/*
 * Mixin that passes the camera to PackEngineFabricClient.animateCamera every time its setup
 * finishes.
 */
package com.brarira.packengine.fabric.mixin;

import com.brarira.packengine.client.CameraAnimationHandler;
import com.brarira.packengine.fabric.PackEngineFabricClient;

import net.minecraft.client.Camera;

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

    /** At TAIL the camera holds the entity's yaw and pitch. */
    @Inject(method = "setup", at = @At("TAIL"))
    private void packengine$animate(CallbackInfo ci) {
        // The same object is passed twice, once as Camera and once as CameraInvoker; the second
        // cast works only because that interface is mixed into Camera.
        PackEngineFabricClient.animateCamera((Camera) (Object) this, (CameraInvoker) this);
    }
}
