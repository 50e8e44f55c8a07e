/*
 * Feeds the chosen entity nutrition and saturation through its food data.
 */
package com.brarira.packengine.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record FoodEvent(int nutrition, float saturation) implements UseAction {
    @Override
    public void execute(Player player, LivingEntity target, ItemStack stack) {
        // Only players have food data, so other targets are left unchanged.
        if (target instanceof Player eater) {
            eater.getFoodData().eat(nutrition, saturation);
        }
    }
}
