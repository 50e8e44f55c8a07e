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

    private EventRunner() {}

    public static void dispatch(List<AnimationEvent> events, int tick, int length, Player player,
                                LivingEntity interacted, ItemStack stack, String name, SoundGroup soundGroup) {
        // Saves the previous group and restores it in finally, so nested dispatches and exceptions
        // leave it unchanged.
        var previous = activeGroup;
        activeGroup = soundGroup;

        try {
            for (var event : events) {
                event.dispatch(tick, length, player, interacted, stack, name);
            }
        } finally {
            activeGroup = previous;
        }
    }

    public static SoundGroup activeGroup() {
        return activeGroup;
    }
}
