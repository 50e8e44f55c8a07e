/*
 * Puts out any fire burning on the chosen entity when its event fires; it needs no settings.
 */
package com.brarira.packengine.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class ExtinguishEvent implements UseAction {
    @Override
    public void execute(Player player, LivingEntity target, ItemStack stack) {
        target.clearFire();
    }
}
