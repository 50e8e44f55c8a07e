/*
 * Plays a sound at the given volume and pitch through PackEngineSounds, tagged with the sound
 * group of the dispatch under way.
 */
package com.brarira.packengine.event;

import com.brarira.packengine.runtime.PackEngineSounds;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record PlaySoundEvent(Identifier sound, float volume, float pitch) implements UseAction {
    @Override
    public void execute(Player player, LivingEntity target, ItemStack stack) {
        // Outside any EventRunner dispatch activeGroup() returns USE.
        PackEngineSounds.play(player, target, sound, volume, pitch, EventRunner.activeGroup());
    }
}
