package com.brarira.packengine.mixin;

import com.brarira.packengine.client.MeleeFeedback;
import com.brarira.packengine.platform.Platform;
import com.brarira.packengine.runtime.MeleeAttacks;

import net.minecraft.class_310;
import net.minecraft.class_746;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces the vanilla attack for pack weapons: weapons that charge start a charge,
 * others send a melee attack. Block breaking is blocked while a weapon is held.
 */
@Mixin(class_310.class)
public abstract class MinecraftAttackMixin {

    @Inject(method = "method_1536", at = @At("HEAD"), cancellable = true)
    private void packengine$weaponAttack(CallbackInfoReturnable<Boolean> cir) {
        class_746 self = ((class_310) (Object) this).field_1724;
        // No player, a spectator, or a main-hand item that is not a weapon leaves the vanilla
        // attack untouched.
        if (self == null || self.method_7325() || !MeleeAttacks.isWeapon(self.method_6047())) {
            return;
        }
        // While an item is in use or a charge is running, no new charge or attack starts, but the
        // click is still swallowed below.
        if (!self.method_6115() && !MeleeFeedback.isCharging()) {
            if (MeleeAttacks.canCharge(self.method_6047())) {
                MeleeFeedback.startCharge();
            } else {
                // Weapons that cannot charge send the attack at once, with 0 as the argument.
                Platform.get().sendMeleeAttack(0);
            }
        }
        // The vanilla attack is always cancelled for weapons, charging or not.
        cir.setReturnValue(false);
    }

    /** Stops block breaking while a weapon is held. */
    @Inject(method = "method_1590", at = @At("HEAD"), cancellable = true)
    private void packengine$noWeaponMining(boolean leftClick, CallbackInfo ci) {
        class_746 self = ((class_310) (Object) this).field_1724;
        // Only calls with leftClick true are blocked, and only while a weapon is in the main hand.
        if (leftClick && self != null && MeleeAttacks.isWeapon(self.method_6047())) {
            ci.cancel();
        }
    }
}
