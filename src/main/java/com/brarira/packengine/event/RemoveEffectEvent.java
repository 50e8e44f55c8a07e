/*
 * Removes a single mob effect, looked up by id, from the chosen entity.
 */
package com.brarira.packengine.event;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record RemoveEffectEvent(Identifier effect) implements UseAction {
    @Override
    public void execute(Player player, LivingEntity target, ItemStack stack) {
        // An id missing from the registry does nothing and, unlike MobEffectEvent, prints no
        // warning.
        BuiltInRegistries.MOB_EFFECT.get(effect).ifPresent(target::removeEffect);
    }
}
