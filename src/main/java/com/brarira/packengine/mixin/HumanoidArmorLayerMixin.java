/*
 * Routes pack armor through PackEngineArmorRenderer. Both injections act only when the stack is a
 * PackEngineArmorItem whose definition's slot matches the slot being drawn. Otherwise vanilla
 * behaviour runs unchanged.
 */
package com.brarira.packengine.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.packengine.client.armor.ArmorWearer;
import com.brarira.packengine.client.armor.PackEngineArmorRenderer;
import com.brarira.packengine.common.armor.PackEngineArmorItem;
import com.brarira.packengine.pack.definition.ArmorDefinition;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Renders pack armor through the shared {@link PackEngineArmorRenderer} instead
 * of the vanilla armor model.
 */
@Mixin(HumanoidArmorLayer.class)
public abstract class HumanoidArmorLayerMixin {

    /**
     * shouldRender is static, so this handler is static too. Forcing true makes the layer go on to
     * renderArmorPiece even for items vanilla would skip.
     */
    @Inject(method = "shouldRender(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/entity/EquipmentSlot;)Z",
            at = @At("HEAD"),
            cancellable = true)
    private static void packengine$renderPackArmor(ItemStack stack, EquipmentSlot slot,
                                                   CallbackInfoReturnable<Boolean> cir) {
        // If the definition names another slot, say a helmet checked for CHEST, nothing is set and
        // vanilla's own answer stands.
        if (stack.getItem() instanceof PackEngineArmorItem armor
                && armor.definition().slot().equipmentSlot == slot) {
            cir.setReturnValue(true);
        }
    }

    @Inject(method = "renderArmorPiece", at = @At("HEAD"), cancellable = true)
    private void packengine$renderPackArmor(PoseStack poseStack, SubmitNodeCollector collector,
                                            ItemStack stack, EquipmentSlot slot, int light,
                                            HumanoidRenderState state, CallbackInfo ci) {
        // Non-pack items return early and vanilla renders them.
        if (!(stack.getItem() instanceof PackEngineArmorItem armor)) {
            return;
        }
        ArmorDefinition definition = armor.definition();
        if (definition.slot().equipmentSlot != slot) {
            return;
        }
        // The cast through Object is needed because the mixin class is not a RenderLayer at
        // compile time. getParentModel gives the entity's own model, which the pack renderer
        // receives.
        HumanoidModel<?> parent = (HumanoidModel<?>) ((RenderLayer<?, ?>) (Object) this).getParentModel();
        // The render state is also an ArmorWearer through LivingEntityRenderStateMixin.
        PackEngineArmorRenderer.renderWorn(stack, ArmorWearer.of(state), definition.renderAs(),
                parent, state, poseStack, collector, light);
        // Cancelling skips vanilla's armor model for this piece, so the piece is not drawn twice.
        ci.cancel();
    }
}
