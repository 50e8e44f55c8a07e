/*
 * The single step an animation event performs on the receiver chosen for it.
 */
package com.brarira.packengine.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface UseAction {
    void execute(Player player, LivingEntity target, ItemStack stack);
}
