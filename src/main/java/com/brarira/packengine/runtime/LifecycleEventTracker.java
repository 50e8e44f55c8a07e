/*
 * Runs an equip or unequip event timeline per player. start dispatches the tick-0 events and
 * stores the timeline when its duration is positive. tick must then be called each game tick to
 * dispatch the following ticks until totalTicks, after which the entry is removed. A player has at
 * most one timeline, and events run against a copy of the stack taken at start.
 */
package com.brarira.packengine.runtime;

import com.brarira.packengine.event.AnimationEvent;
import com.brarira.packengine.event.EventRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class LifecycleEventTracker {
    private static final Map<UUID, PendingLifecycle> PENDING = new HashMap<>();

    private LifecycleEventTracker() {
    }

    public static void start(Player player, ItemStack stack, String animationName, int duration,
                             List<AnimationEvent> events, SoundGroup group) {
        UUID id = player.getUUID();
        // Removed before the empty check, so a start with no events still ends the previous
        // timeline.
        PENDING.remove(id);
        if (events == null || events.isEmpty()) return;

        // Negative durations clamp to 0, in which case only the tick-0 events fire and nothing is
        // stored.
        int totalTicks = Math.max(0, duration);
        // The copy keeps later changes to the held stack out of the events' context for the whole
        // timeline.
        ItemStack contextStack = stack.copy();
        EventRunner.dispatch(events, 0, totalTicks, player, null, contextStack, animationName, group);
        if (totalTicks > 0) {
            PENDING.put(id, new PendingLifecycle(contextStack, animationName, totalTicks, events, group));
        }
    }

    public static void cancel(Player player) {
        PENDING.remove(player.getUUID());
    }

    public static void tick(Player player) {
        PendingLifecycle pending = PENDING.get(player.getUUID());
        if (pending == null) return;

        // With totalTicks 5, this dispatches ticks 1 through 5 after tick 0 from start, and the
        // entry is removed on the fifth call.
        int elapsed = ++pending.elapsed;
        EventRunner.dispatch(pending.events, elapsed, pending.totalTicks, player, null, pending.stack,
                pending.animationName, pending.group);
        if (elapsed >= pending.totalTicks) {
            PENDING.remove(player.getUUID());
        }
    }

    public static void clear(UUID id) {
        PENDING.remove(id);
    }

    private static final class PendingLifecycle {
        final ItemStack stack;
        final String animationName;
        final int totalTicks;
        final List<AnimationEvent> events;
        final SoundGroup group;
        int elapsed;

        PendingLifecycle(ItemStack stack, String animationName, int totalTicks, List<AnimationEvent> events,
                         SoundGroup group) {
            this.stack = stack;
            this.animationName = animationName;
            this.totalTicks = totalTicks;
            this.events = events;
            this.group = group;
        }
    }
}
