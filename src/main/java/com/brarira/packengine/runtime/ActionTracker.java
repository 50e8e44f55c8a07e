/*
 * Tracks one alternate-action play per player in a static map keyed by player UUID. start cancels
 * any earlier play, restarts the animation trigger, plays the action sound, dispatches the tick-0
 * events and records the play. tick must then be called once per game tick to dispatch each
 * following tick's events until totalTicks is reached. tick drops the play early when the hand's
 * stack object changes or, for the main hand, the selected hotbar slot changes. cancel also sends
 * an animation stop and cuts ACTION sounds, and clear removes the player's entry.
 */
package com.brarira.packengine.runtime;

import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.event.AnimationEvent;
import com.brarira.packengine.event.EventRunner;
import com.brarira.packengine.pack.definition.ExtraAnimation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Owns the {@link ExtraAnimation extra} (alternate-action) plays: one per
 * player, replicated to clients via item animation sync and advanced every
 * tick until its duration elapses.
 */
public final class ActionTracker {
    /**
     * Holds at most one PendingAction per player; a new start replaces the old one only after
     * cancelling it.
     */
    private static final Map<UUID, PendingAction> PENDING = new HashMap<>();

    private ActionTracker() {}

    public static boolean isPlaying(Player player) {
        return PENDING.containsKey(player.getUUID());
    }

    /** The developer-facing name of the extra currently playing, if any. */
    public static String playingName(Player player) {
        PendingAction pending = PENDING.get(player.getUUID());
        return pending == null ? null : pending.name;
    }

    /**
     * Starts the given extra for {@code player} on {@code hand}, cancelling any previous one, and
     * returns its duration in ticks.
     */
    public static int start(Player player, InteractionHand hand, PackEngineItem item, ExtraAnimation extra) {
        // Cancelling first stops the previous play's trigger and ACTION sounds before the new
        // sound is queued, so the stop cannot cut the new sound.
        cancel(player);
        ItemStack stack = player.getItemInHand(hand);
        String trigger = PackEngineItem.extraTriggerKey(extra.name());

        // Restart the animation from the beginning.
        ItemAnimationSync.stop(player, item, trigger);
        ItemAnimationSync.trigger(player, item, trigger);
        PackEngineSounds.play(player, item.getDefinition().sound(extra.name()), SoundGroup.ACTION);

        // Clamped to at least 1 tick, so an extra with duration 0 or less still runs one tick:
        // tick 0 is dispatched here, tick 1 in the first tick() call, and then the entry is
        // removed.
        int totalTicks = Math.max(1, extra.duration());
        // The selected slot is recorded so tick can notice a hotbar switch even when the hand
        // still reports the same stack.
        PendingAction pending = new PendingAction(hand, item, stack, trigger, extra.name(), extra.animation(),
                totalTicks, extra.events(), player.getInventory().getSelectedSlot());
        PENDING.put(player.getUUID(), pending);
        // Events for tick 0 fire immediately with the stack captured at start; tick() dispatches
        // ticks 1 through totalTicks.
        EventRunner.dispatch(pending.events, 0, pending.totalTicks, player, null, stack, pending.animationName, SoundGroup.ACTION);
        return totalTicks;
    }

    public static void cancel(Player player) {
        PendingAction pending = PENDING.remove(player.getUUID());
        if (pending == null) return;
        ItemAnimationSync.stop(player, pending.item, pending.triggerName);
        PackEngineSounds.stop(player, SoundGroup.ACTION);
    }

    public static void tick(Player player) {
        PendingAction pending = PENDING.get(player.getUUID());
        if (pending == null) return;
        ItemStack held = player.getItemInHand(pending.hand);
        // Identity comparison: a different ItemStack object ends the play even if it is equal in
        // content. Only main-hand plays also check the slot.
        if (held != pending.stack || (pending.hand == InteractionHand.MAIN_HAND
                && player.getInventory().getSelectedSlot() != pending.selectedSlot)) {
            // Only ACTION sounds are stopped on this path; no animation stop is sent, unlike
            // cancel.
            PENDING.remove(player.getUUID());
            PackEngineSounds.stop(player, SoundGroup.ACTION);
            return;
        }

        // Pre-increment: with totalTicks 20, ticks 0 to 20 are dispatched in all, and the entry is
        // removed on the call where elapsed reaches 20.
        int elapsed = ++pending.elapsed;
        EventRunner.dispatch(pending.events, elapsed, pending.totalTicks, player, null, held, pending.animationName, SoundGroup.ACTION);
        if (elapsed >= pending.totalTicks) {
            // A play that ends normally is removed without sending an animation or sound stop.
            PENDING.remove(player.getUUID());
        }
    }

    /** Drops everything it holds about a player. */
    public static void clear(UUID id) {
        PENDING.remove(id);
    }

    /**
     * Per-player record of a running extra: the hand, stack and slot it started with, the trigger
     * key needed to stop it, and the event list with its progress counter.
     */
    private static final class PendingAction {
        final InteractionHand hand;
        final PackEngineItem item;
        final ItemStack stack;
        final String triggerName;
        final String name;
        final String animationName;
        final int totalTicks;
        final List<AnimationEvent> events;
        final int selectedSlot;
        /**
         * Ticks advanced so far; starts at 0 and is incremented only in tick().
         */
        int elapsed;

        PendingAction(InteractionHand hand, PackEngineItem item, ItemStack stack, String triggerName,
                      String name, String animationName, int totalTicks, List<AnimationEvent> events, int selectedSlot) {
            this.hand = hand;
            this.item = item;
            this.stack = stack;
            this.triggerName = triggerName;
            this.name = name;
            this.animationName = animationName;
            this.totalTicks = totalTicks;
            this.events = events;
            this.selectedSlot = selectedSlot;
        }
    }
}
