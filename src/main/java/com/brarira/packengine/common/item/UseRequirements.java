package com.brarira.packengine.common.item;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.player.Player;

/**
 * Player-state requirements checked before an item can be used. Any field left at its
 * default (0 / empty / {@code null}) places no constraint.
 *
 * @param failureMessage   literal message shown when the check fails; used when
 *                         {@code failureTranslationKey} is blank
 * @param failureTranslationKey a translation key to show instead of {@code failureMessage}
 */
public record UseRequirements(
        float minMissingHealth,
        int minMissingFood,
        Set<Identifier> requiredEffects,
        Set<Identifier> forbiddenEffects,
        Boolean onFire,
        String failureMessage,
        String failureTranslationKey
) {

    public static final UseRequirements NONE = new UseRequirements(0f, 0, Set.of(), Set.of(), null, "", "");

    public boolean test(Player player) {
        // With max health 20 and health 14, 6 is missing, so a minimum of 4 passes and a minimum
        // of 8 fails.
        if (player.getMaxHealth() - player.getHealth() < minMissingHealth) return false;
        // 20 is a full food bar, so a player at 17 food is missing 3.
        if (20 - player.getFoodData().getFoodLevel() < minMissingFood) return false;
        // Null means either state is accepted; true requires burning and false requires not
        // burning.
        if (onFire != null && player.isOnFire() != onFire) return false;
        for (Identifier id : requiredEffects) {
            Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.get(id).orElse(null);
            // A required effect id missing from the registry always fails the check.
            if (effect == null || !player.hasEffect(effect)) return false;
        }
        for (Identifier id : forbiddenEffects) {
            Holder<MobEffect> effect = BuiltInRegistries.MOB_EFFECT.get(id).orElse(null);
            // A forbidden effect id missing from the registry is ignored.
            if (effect != null && player.hasEffect(effect)) return false;
        }
        return true;
    }

    /**
     * The message to show when {@link #test} fails, or {@code null} if both the translation key
     * and the fallback message were left blank (in which case the caller shows nothing).
     */
    public Component failureComponent() {
        // A non-blank translation key wins over the literal message.
        if (failureTranslationKey != null && !failureTranslationKey.isBlank()) {
            return Component.translatable(failureTranslationKey);
        }
        if (failureMessage != null && !failureMessage.isBlank()) {
            return Component.literal(failureMessage);
        }
        return null;
    }
}
