/*
 * Keeps the first-person hand in step with PackEngine equip and unequip animations. At the start
 * of tick, it can set the shown main-hand stack straight to the real one. At the end, it swaps in
 * the unequip phantom while one is active. During rendering, swing and equip-dip motion are zeroed
 * for PackEngine items.
 */
package com.brarira.packengine.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.packengine.client.ClientUnequipHandler;
import com.brarira.packengine.common.item.PackEngineItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ItemInHandRenderer.class)
public class ItemInHandRendererMixin {

    @Shadow
    private ItemStack mainHandItem;

    /**
     * Holds whether the stack passed to the latest submitArmWithItem call is a PackEngineItem.
     * Both ModifyVariable handlers read it.
     */
    private boolean packengine$isPackEngineStack = false;

    @Inject(method = "tick", at = @At("HEAD"))
    private void packengine$presyncMainHand(CallbackInfo ci) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null) return;
        ItemStack real = mc.player.getMainHandItem();
        // The handler is updated before its phantom state is read below, so the checks see this
        // tick's stack.
        ClientUnequipHandler.update(mc.player, real);

        // A non-empty phantom stack means the outgoing item's unequip animation is still playing.
        boolean outgoingUnequipPlaying = !ClientUnequipHandler.getPhantomStack().isEmpty();
        // A blank equipAnimation counts as having no equip animation.
        boolean incomingHasEquipAnim = real.getItem() instanceof PackEngineItem packItem
                && !packItem.getDefinition().equipAnimation().isBlank();
        if (outgoingUnequipPlaying || incomingHasEquipAnim
                || ClientUnequipHandler.phantomJustExpired()) {
            // Any one of the three conditions sets the shown stack to the held one before
            // vanilla's tick runs, so vanilla sees no difference between them.
            this.mainHandItem = real;
        }
    }

    /**
     * Runs after vanilla's tick, so the phantom overrides whatever stack that tick chose.
     */
    @Inject(method = "tick", at = @At("TAIL"))
    private void packengine$injectPhantomStack(CallbackInfo ci) {
        ItemStack phantom = ClientUnequipHandler.getPhantomStack();
        if (!phantom.isEmpty()) {
            this.mainHandItem = phantom;
        }
    }

    @Inject(method = "submitArmWithItem", at = @At("HEAD"))
    private void packengine$captureStack(
            AbstractClientPlayer pPlayer, float pPartialTicks, float pPitch,
            InteractionHand pHand, float pSwingProgress, ItemStack pStack,
            float pEquippedProgress, PoseStack pPoseStack,
            SubmitNodeCollector pCollector, int pCombinedLight, CallbackInfo ci
    ) {
        // Set at HEAD, before the body uses the swing and equip values.
        this.packengine$isPackEngineStack = pStack.getItem() instanceof PackEngineItem;
    }

    /**
     * ordinal counts float parameters only. pPartialTicks is 0, pPitch is 1 and pSwingProgress is
     * 2.
     */
    @ModifyVariable(
            method = "submitArmWithItem",
            at = @At("HEAD"),
            ordinal = 2,
            argsOnly = true
    )
    private float packengine$suppressSwingAnimation(float pSwingProgress) {
        // Zero means no swing for PackEngine items. Other items keep the value unchanged.
        return this.packengine$isPackEngineStack ? 0.0f : pSwingProgress;
    }

    /**
     * pEquippedProgress is the fourth float parameter, so its ordinal is 3.
     */
    @ModifyVariable(
            method = "submitArmWithItem",
            at = @At("HEAD"),
            ordinal = 3,
            argsOnly = true
    )
    private float packengine$suppressEquipDip(float pEquippedProgress) {
        // Zero removes the vanilla lowering of the hand while an item is equipped.
        return this.packengine$isPackEngineStack ? 0.0f : pEquippedProgress;
    }
}
