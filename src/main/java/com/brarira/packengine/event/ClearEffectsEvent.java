/*
 * Strips mob effects from the chosen entity: all of them, or only those whose category is
 * beneficial or harmful.
 */
package com.brarira.packengine.event;

import java.util.ArrayList;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record ClearEffectsEvent(Category category) implements UseAction {
    @Override
    public void execute(Player player, LivingEntity target, ItemStack stack) {
        // ALL takes the game's own clear-everything call and skips the per-effect loop.
        if (category == Category.ALL) {
            target.removeAllEffects();
            return;
        }

        // Loops over a copy because removeEffect changes the target's active effects while the
        // loop runs.
        for (MobEffectInstance effect : new ArrayList<>(target.getActiveEffects())) {
            Holder<MobEffect> holder = effect.getEffect();
            MobEffectCategory effectCategory = holder.value().getCategory();

            // Only an exact category match is removed; neutral effects survive both BENEFICIAL and
            // HARMFUL.
            if ((category == Category.BENEFICIAL && effectCategory == MobEffectCategory.BENEFICIAL)
                    || (category == Category.HARMFUL && effectCategory == MobEffectCategory.HARMFUL)) {
                target.removeEffect(holder);
            }
        }
    }

    public enum Category {
        ALL,
        BENEFICIAL,
        HARMFUL
    }
}
