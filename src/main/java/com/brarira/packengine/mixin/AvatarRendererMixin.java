/*
 * Mixin that lets SkinLayers clear skin-layer flags on a player render state once the renderer has
 * filled that state from the avatar.
 */
package com.brarira.packengine.mixin;

import com.brarira.packengine.client.armor.SkinLayers;

import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AvatarRenderer.class)
public abstract class AvatarRendererMixin {

    /**
     * At TAIL, after the renderer has filled the skin-layer flags, so worn armor can switch them
     * off.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/Avatar;Lnet/minecraft/client/renderer/entity/state/AvatarRenderState;F)V",
            at = @At("TAIL"))
    private void packengine$hideSkinLayers(Avatar avatar, AvatarRenderState state, float partialTick,
                                           CallbackInfo ci) {
        // Runs once per extraction, so flags cleared here hold only for this state; the next
        // extraction sets them again before this hook clears them.
        SkinLayers.hide(avatar, state);
    }
}
