/*
 * Applies a registered mob effect to the chosen entity, resolving the effect id at each use and
 * combining with an effect already present according to the mode.
 */
package com.brarira.packengine.event;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record MobEffectEvent(Identifier effect, int duration, int amplifier, boolean ambient,
                             boolean showParticles, boolean showIcon, Mode mode) implements UseAction {
    /**
     * Ids already warned about, shared across all instances and threads so each unknown id is
     * printed only once.
     */
    private static final Set<Identifier> REPORTED_MISSING = ConcurrentHashMap.newKeySet();

    @Override
    public void execute(Player player, LivingEntity target, ItemStack stack) {
        Holder<MobEffect> holder = BuiltInRegistries.MOB_EFFECT.get(effect).orElse(null);

        if (holder == null) {
            if (REPORTED_MISSING.add(effect)) {
                System.err.println("[PackEngine] Unknown mob effect '" + effect + "' in a use event; skipping it.");
            }
            return;
        }

        // Instant effects act at once on the server with the player as source, ignoring duration,
        // mode and display flags.
        if (holder.value().isInstantaneous()) {
            if (target.level() instanceof ServerLevel server) {
                holder.value().applyInstantaneousEffect(server, player, player, target, amplifier, 1.0D);
            }
            return;
        }

        MobEffectInstance current = target.getEffect(holder);
        int finalDuration = duration;
        int finalAmplifier = amplifier;

        // Removing the current effect first lets addEffect install the computed instance instead
        // of merging it with the old one.
        if (current != null) {
            switch (mode) {
                case REPLACE -> target.removeEffect(holder);
                case EXTEND -> {
                    // 100 new ticks on 60 remaining gives 160.
                    finalDuration = duration + current.getDuration();
                    target.removeEffect(holder);
                }
                case MAX -> {
                    // Duration 100 vs 60 and amplifier 0 vs 2 give duration 100, amplifier 2.
                    finalDuration = Math.max(duration, current.getDuration());
                    finalAmplifier = Math.max(amplifier, current.getAmplifier());
                    target.removeEffect(holder);
                }
                // VANILLA leaves the old effect in place and lets addEffect combine them the
                // game's usual way.
                case VANILLA -> {
                }
            }
        }

        target.addEffect(new MobEffectInstance(holder, finalDuration, finalAmplifier, ambient, showParticles, showIcon), player);
    }

    public enum Mode { VANILLA, REPLACE, EXTEND, MAX }
}
