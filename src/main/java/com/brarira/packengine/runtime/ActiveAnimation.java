/*
 * Holds one player's running item animation: the stack and definition it started with, plus a tick
 * counter that advance() increments by one and isFinished() compares against the definition's
 * duration.
 */
package com.brarira.packengine.runtime;

import com.brarira.packengine.pack.definition.ItemDefinition;

import java.util.UUID;

import net.minecraft.world.item.ItemStack;

public final class ActiveAnimation {

    public final UUID player;
    public final ItemStack stack;
    public final ItemDefinition definition;
    private int tick = 0;

    public ActiveAnimation(UUID player, ItemStack stack, ItemDefinition definition) {
        this.player = player;
        this.stack = stack;
        this.definition = definition;
    }

    public int advance() {
        return ++tick;
    }

    public int getTick() {
        return tick;
    }

    public boolean isFinished() {
        return tick >= definition.duration();
    }
}
