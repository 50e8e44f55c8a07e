/*
 * Mixin that ties each living render state to the entity it was extracted from, by setting that
 * entity as the state's wearer at the end of extractRenderState.
 */
package com.brarira.packengine.mixin;

import com.brarira.packengine.client.armor.ArmorWearer;

import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The hook sits in the shared living-entity renderer, so the wearer is set for every renderer
 * whose extraction reaches this method.
 */
@Mixin(LivingEntityRenderer.class)
public abstract class LivingEntityRendererMixin {

    /**
     * Once the state is filled, it remembers the entity it was filled from, so worn armor drawn
     * from the state finds its wearer.
     */
    @Inject(method = "extractRenderState(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/client/renderer/entity/state/LivingEntityRenderState;F)V",
            at = @At("TAIL"))
    private void packengine$setWearer(LivingEntity entity, LivingEntityRenderState state, float partialTick,
                                      CallbackInfo ci) {
        // Every living render state is an ArmorWearer through LivingEntityRenderStateMixin.
        ((ArmorWearer) state).packengine$setWearer(entity);
    }
}
