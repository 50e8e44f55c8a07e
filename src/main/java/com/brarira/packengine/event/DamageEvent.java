/*
 * Hurts the chosen entity by a fixed amount using one of three damage sources, each built from the
 * player who triggered the event.
 */
package com.brarira.packengine.event;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record DamageEvent(float amount, Source source) implements UseAction {
    @Override
    public void execute(Player player, LivingEntity target, ItemStack stack) {
        DamageSource damage = switch (source) {
            case GENERIC -> player.damageSources().generic();
            case MAGIC -> player.damageSources().magic();
            // PLAYER credits the hit to the triggering player as attacker; GENERIC and MAGIC carry
            // no attacker.
            case PLAYER -> player.damageSources().playerAttack(player);
        };

        target.hurt(damage, amount);
    }

    public enum Source { GENERIC, MAGIC, PLAYER }
}
