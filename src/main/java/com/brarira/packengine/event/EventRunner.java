package com.brarira.packengine.event;

import com.brarira.packengine.runtime.SoundGroup;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class EventRunner {
    /**
     * Sound group that actions read during a dispatch; it is USE outside any dispatch.
     */
    private static SoundGroup activeGroup = SoundGroup.USE;
    /**
     * Animation name and elapsed tick of the dispatch under way, for actions that start work of
     * their own; null and 0 outside any dispatch.
     */
    private static String activeAnimation;
    private static int activeElapsed;

    private EventRunner() {}

    public static void dispatch(List<AnimationEvent> events, int tick, int length, Player player,
                                LivingEntity interacted, ItemStack stack, String name, SoundGroup soundGroup) {
        // Saves the previous group, animation and tick and restores them in finally, so nested
        // dispatches and exceptions leave them unchanged.
        var previous = activeGroup;
        var previousAnimation = activeAnimation;
        var previousElapsed = activeElapsed;
        activeGroup = soundGroup;
        activeAnimation = name;
        activeElapsed = tick;

        try {
            for (var event : events) {
                event.dispatch(tick, length, player, interacted, stack, name);
            }
        } finally {
            activeGroup = previous;
            activeAnimation = previousAnimation;
            activeElapsed = previousElapsed;
        }
    }

    public static SoundGroup activeGroup() {
        return activeGroup;
    }

    public static String activeAnimation() {
        return activeAnimation;
    }

    public static int activeElapsed() {
        return activeElapsed;
    }
}
