/*
 * Keeps at most one timed item use per player, keyed by UUID, and advances it once per player tick
 * until its duration runs out. schedule stores the use, may commit it at once, and fires the
 * tick-0 events. tick ends the use early if the held stack or the main-hand slot changes.
 * Otherwise it counts up, commits once at the consume tick, fires that tick's events, and drops
 * the entry at the end. Committing triggers the consume criterion and the item-used stat, spends a
 * charge, grants any result item, and sets item and group cooldowns. Group cooldowns live in a
 * per-player map as absolute game-time expiries, and canStart reads them.
 */
package com.brarira.packengine.runtime;

import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.common.item.UseMode;
import com.brarira.packengine.event.AnimationEvent;
import com.brarira.packengine.event.EventRunner;
import com.brarira.packengine.pack.definition.ItemDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Tracks timed item uses.
 *
 * <p>The consume tick commits the charge usage, result item, criterion,
 * vanilla item-use stat, and cooldowns.</p>
 */
public final class UseTracker {
    /**
     * One entry per player; scheduling again replaces the earlier entry.
     */
    private static final Map<UUID, PendingUse> PENDING = new HashMap<>();
    /**
     * Per player, maps a cooldown group name to the game time when that group's cooldown ends.
     * Expired entries stay in the map until clear removes the player.
     */
    private static final Map<UUID, Map<String, Long>> GROUP_COOLDOWNS = new HashMap<>();

    private UseTracker() {}

    public static boolean isUsing(Player player) {
        return PENDING.containsKey(player.getUUID());
    }

    public static boolean canStart(Player player, PackEngineItem item, ItemStack stack) {
        if (isUsing(player) || player.getCooldowns().isOnCooldown(stack)) return false;
        // Don't start a use while an action animation is still playing.
        if (ActionTracker.isPlaying(player)) return false;

        ItemDefinition definition = item.getDefinition();
        if (!definition.cooldownGroup().isBlank()) {
            // A group this player has never used defaults to 0 and passes. A cooldown of 20
            // committed at game time 100 stores 120, so the use is blocked at 119 and allowed
            // again at 120.
            long expires = GROUP_COOLDOWNS.getOrDefault(player.getUUID(), Map.of())
                    .getOrDefault(definition.cooldownGroup(), 0L);
            if (expires > player.level().getGameTime()) return false;
        }
        return true;
    }

    public static void schedule(
            Player player,
            InteractionHand hand,
            PackEngineItem item,
            int ticks,
            String triggerName,
            String animationName,
            LivingEntity interactedTarget) {
        ItemDefinition definition = item.getDefinition();
        ItemStack stack = player.getItemInHand(hand);
        // The duration is clamped to at least one tick. The selected slot is recorded so tick can
        // notice a hotbar switch during a main-hand use.
        PendingUse pending = new PendingUse(
                hand,
                item,
                stack,
                triggerName,
                animationName,
                Math.max(1, ticks),
                definition.useEvents(),
                player.getInventory().getSelectedSlot(),
                interactedTarget);
        PENDING.put(player.getUUID(), pending);

        // Commits immediately when the consume tick is zero or below.
        commitIfDue(player, pending, 0);
        // Fire the start (tick 0) events immediately; the elapsed tick starts
        // counting on the next player tick.
        EventRunner.dispatch(pending.events, 0, pending.totalTicks, player,
                pending.interactedTarget, stack, animationName, SoundGroup.USE);
    }

    /**
     * Only a release of the same hand that started the use cancels it.
     */
    public static void cancel(Player player, InteractionHand hand) {
        PendingUse pending = PENDING.get(player.getUUID());
        if (pending == null || pending.hand != hand) return;
        PENDING.remove(player.getUUID());
        pending.stopAnimation(player);
        PackEngineSounds.stop(player, SoundGroup.USE);
    }

    public static void tick(Player player) {
        PendingUse pending = PENDING.get(player.getUUID());
        if (pending == null) return;

        ItemStack held = player.getItemInHand(pending.hand);
        // The check compares identity, not contents, so any replacement of the held stack object
        // ends the use. Only main-hand uses also check the selected hotbar slot.
        if (held != pending.expectedHeld || pending.hand == InteractionHand.MAIN_HAND
                && player.getInventory().getSelectedSlot() != pending.selectedSlot) {
            PENDING.remove(player.getUUID());
            pending.stopAnimation(player);
            PackEngineSounds.stop(player, SoundGroup.USE);
            return;
        }

        // The counter is pre-incremented, so the first call after schedule handles tick 1, because
        // tick 0 was already dispatched by schedule.
        int elapsed = ++pending.elapsed;
        commitIfDue(player, pending, elapsed);
        // Fire the timed events for this tick.
        EventRunner.dispatch(pending.events, elapsed, pending.totalTicks, player,
                pending.interactedTarget, held, pending.animationName, SoundGroup.USE);
        // With totalTicks 1 and consume tick -1, the first tick commits, dispatches and removes
        // the entry in one call.
        if (elapsed >= pending.totalTicks) {
            PENDING.remove(player.getUUID());
            // Skip stopping the clip when consuming the stack left the hand empty.
            if (!player.getItemInHand(pending.hand).isEmpty()) pending.stopAnimation(player);
        }
    }

    /** Commits the use if enough ticks have elapsed and it hasn't been committed yet. */
    private static void commitIfDue(Player player, PendingUse pending, int elapsed) {
        if (pending.committed) return;
        int configured = pending.item.getDefinition().consumeTick();
        // -1 means commit on the last tick, and other values are capped at the duration. With 32
        // total ticks, 40 commits at 32, 10 commits at 10, and 0 or any negative value other than
        // -1 commits inside schedule.
        int commitTick = configured == -1
                ? pending.totalTicks
                : Math.min(configured, pending.totalTicks);
        if (elapsed < commitTick) return;
        // The flag is set before committing, so the commit work runs at most once per use.
        pending.committed = true;
        commit(player, pending);
    }

    private static void commit(Player player, PendingUse pending) {
        ItemDefinition definition = pending.item.getDefinition();
        // The copy is taken before shrinking, so the criterion and the cooldown still see the item
        // even when this use empties the stack.
        ItemStack criterionStack = pending.stack.copy();

        if (player instanceof ServerPlayer serverPlayer) {
            CriteriaTriggers.CONSUME_ITEM.trigger(serverPlayer, criterionStack);
        }
        player.awardStat(Stats.ITEM_USED.get(pending.item));

        // In creative (instabuild), no charge is spent and no result is granted unless the
        // definition opts in.
        boolean spendsCharge = !player.getAbilities().instabuild || definition.consumeInCreative();
        if (spendsCharge) {
            switch (definition.useMode()) {
                case SINGLE_USE -> pending.stack.shrink(1);
                case MULTIPLE -> {
                    // The damage value counts spent charges. With max damage 4, three uses raise
                    // damage to 1, 2 and 3, and the fourth finds next equal to 4 and shrinks the
                    // stack. A stack with max damage 0 shrinks on its first use.
                    int next = pending.stack.getDamageValue() + 1;
                    if (next >= pending.stack.getMaxDamage()) {
                        pending.stack.shrink(1);
                    } else {
                        pending.stack.setDamageValue(next);
                    }
                }
                default -> {
                }
            }
            // INFINITE spends nothing in the switch and also gets no result item.
            if (definition.useMode() != UseMode.INFINITE) {
                grantResult(player, pending.hand, pending.stack, definition.resultItem(), definition.resultCount());
            }
        }

        if (definition.cooldown() > 0) {
            // The cooldown is keyed on the pre-commit copy, because the held stack may already be
            // empty here.
            player.getCooldowns().addCooldown(criterionStack, definition.cooldown());
            if (!definition.cooldownGroup().isBlank()) {
                GROUP_COOLDOWNS.computeIfAbsent(player.getUUID(), ignored -> new HashMap<>())
                        .put(definition.cooldownGroup(), player.level().getGameTime() + definition.cooldown());
            }
        }

        // Whether the stack was consumed or damaged, update the reference used by
        // tick() to detect external hand changes during the animation.
        pending.expectedHeld = player.getItemInHand(pending.hand);
    }

    /**
     * Nothing happens when the result id is null or missing from the item registry. The stack size
     * is taken straight from the definition's result count.
     */
    private static void grantResult(Player player, InteractionHand hand, ItemStack usedStack, Identifier resultId, int count) {
        if (resultId == null) return;
        Item result = BuiltInRegistries.ITEM.getOptional(resultId).orElse(null);
        if (result == null) return;
        ItemStack output = new ItemStack(result, count);
        if (usedStack.isEmpty()) {
            // If this use emptied the hand, the result takes its place. Because commit reads the
            // hand afterwards for expectedHeld, the new stack becomes the reference, and the rest
            // of the use keeps running.
            player.setItemInHand(hand, output);
        } else if (!player.getInventory().add(output)) {
            player.drop(output, false);
        }
    }

    /**
     * Drops the pending use and all group cooldowns for the player, without stopping its animation
     * or use sounds.
     */
    public static void clear(UUID player) {
        PENDING.remove(player);
        GROUP_COOLDOWNS.remove(player);
    }

    /**
     * The stack is the hand's stack object captured at schedule time, and commit changes it in
     * place. expectedHeld starts as the same object and is moved to whatever the hand holds after
     * commit.
     */
    private static final class PendingUse {
        final InteractionHand hand;
        final PackEngineItem item;
        final ItemStack stack;
        final String triggerName;
        final String animationName;
        final int totalTicks;
        final List<AnimationEvent> events;
        final int selectedSlot;
        final LivingEntity interactedTarget;
        ItemStack expectedHeld;
        int elapsed;
        boolean committed;

        PendingUse(
                InteractionHand hand,
                PackEngineItem item,
                ItemStack stack,
                String triggerName,
                String animationName,
                int totalTicks,
                List<AnimationEvent> events,
                int selectedSlot,
                LivingEntity interactedTarget) {
            this.hand = hand;
            this.item = item;
            this.stack = stack;
            this.triggerName = triggerName;
            this.animationName = animationName;
            this.totalTicks = totalTicks;
            this.events = events;
            this.selectedSlot = selectedSlot;
            this.interactedTarget = interactedTarget;
            this.expectedHeld = stack;
        }

        /**
         * Uses scheduled without a trigger name have no synced animation to stop.
         */
        void stopAnimation(Player player) {
            if (this.triggerName != null) ItemAnimationSync.stop(player, item, triggerName);
        }
    }
}
