/*
 * Pairs a timing and a UseAction with a filter of animation names and a choice of receiver;
 * dispatch runs the action only on matching ticks of matching animations.
 */
package com.brarira.packengine.event;

import java.util.Set;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record AnimationEvent(EventTiming timing, UseAction action, Set<String> animations, EventTarget target) {
    /**
     * An empty set matches every animation name.
     */
    public boolean appliesTo(String name) { return animations.isEmpty() || animations.contains(name); }

    public void dispatch(int tick, int length, Player player, LivingEntity interacted, ItemStack stack, String name) {
        if (!appliesTo(name) || !timing.firesAt(tick, length)) return;

        var receiver = target == EventTarget.INTERACTED ? interacted : player;

        // A missing interacted entity or a dead receiver skips the action for this tick.
        if (receiver == null || !receiver.isAlive()) {
            return;
        }

        action.execute(player, receiver, stack);
    }
}
