/*
 * Gives the chosen entity absorption when an animation event fires, either added to or replacing
 * what it has.
 */
package com.brarira.packengine.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record AbsorptionEvent(float amount, Mode mode) implements UseAction {
    @Override
    public void execute(Player player, LivingEntity target, ItemStack stack) {
        // ADD: 4 held plus 2 gives 6; SET: the result is 2.
        target.setAbsorptionAmount(mode == Mode.ADD ? target.getAbsorptionAmount() + amount : amount);
    }

    public enum Mode { ADD, SET }
}
