/*
 * Brackets method_3172 with a flag that is set at its head and cleared at its return, and cancels
 * method_3186 at its head only while that flag is set and ViewBob.suppressed() holds.
 */
package com.brarira.packengine.mixin;

import com.brarira.packengine.client.ViewBob;

import net.minecraft.class_757;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips the view bobbing ({@code method_3186}) while the hands are being drawn
 * ({@code method_3172}) and {@link ViewBob} suppresses it.
 */
@Mixin(class_757.class)
public class GameRendererViewBobMixin {

    /**
     * Kept per renderer instance, not static.
     */
    @Unique
    private boolean packengine$drawingHands;

    @Inject(method = "method_3172", at = @At("HEAD"))
    private void packengine$handsStart(CallbackInfo ci) {
        packengine$drawingHands = true;
    }

    @Inject(method = "method_3172", at = @At("RETURN"))
    private void packengine$handsEnd(CallbackInfo ci) {
        packengine$drawingHands = false;
    }

    @Inject(method = "method_3186", at = @At("HEAD"), cancellable = true)
    private void packengine$stillHands(CallbackInfo ci) {
        // Bobbing outside the hand pass runs normally even while suppressed; both conditions must
        // hold to cancel.
        if (packengine$drawingHands && ViewBob.suppressed()) {
            ci.cancel();
        }
    }
}
