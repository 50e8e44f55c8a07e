/*
 * Mixin that lets ThirdPersonAnimations pose the parts of a humanoid model after the model's own
 * setupAnim has run.
 */
package com.brarira.packengine.mixin;

import com.brarira.packengine.client.anim.ThirdPersonAnimations;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(HumanoidModel.class)
public abstract class HumanoidModelMixin {

    /**
     * At TAIL, so the third-person clips pose the parts over the pose the model has just set up.
     * Only player models are posed.
     */
    @Inject(method = "setupAnim(Lnet/minecraft/client/renderer/entity/state/HumanoidRenderState;)V",
            at = @At("TAIL"))
    private void packengine$poseThirdPerson(HumanoidRenderState state, CallbackInfo ci) {
        // Humanoid states of entities without an AvatarRenderState fail this pattern and keep the
        // pose setupAnim gave them; a matching state is passed on as avatar.
        if (state instanceof AvatarRenderState avatar) {
            // Cast through Object because the mixin class is not a HumanoidModel at compile time.
            ThirdPersonAnimations.apply((HumanoidModel<?>) (Object) this, avatar);
        }
    }
}
