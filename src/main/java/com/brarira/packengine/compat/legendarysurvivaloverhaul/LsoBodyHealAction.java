/*
 * Heals the stored body parts by the stored amount, but only when the target is a Player; user and
 * stack are unused, and LegendarySurvivalOverhaulCompat decides whether LSO is called.
 */
package com.brarira.packengine.compat.legendarysurvivaloverhaul;

import com.brarira.packengine.event.UseAction;

import java.util.Set;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

record LsoBodyHealAction(Set<LsoBodyPart> parts, float amount) implements UseAction {
    @Override
    public void execute(Player user, LivingEntity target, ItemStack stack) {
        if (target instanceof Player player) {
            LegendarySurvivalOverhaulCompat.healBodyParts(player, parts, amount);
        }
    }
}
