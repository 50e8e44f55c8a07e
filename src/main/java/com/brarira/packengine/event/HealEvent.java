/*
 * Restores the given amount of health to the chosen entity through the game's own heal call.
 */
package com.brarira.packengine.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record HealEvent(float amount) implements UseAction {
    @Override
    public void execute(Player player, LivingEntity target, ItemStack stack) {
        target.heal(amount);
    }
}
