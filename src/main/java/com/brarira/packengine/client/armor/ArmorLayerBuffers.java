package com.brarira.packengine.client.armor;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.class_4597;

import org.jetbrains.annotations.Nullable;

/**
 * A stack of the buffer sources pushed around armor layer rendering, so code running beneath it can
 * reach the active buffers; outside those calls {@link #current()} is null.
 */
public final class ArmorLayerBuffers {
    /** Bounds the depth in case a caller pushes and never pops. */
    private static final int MAX_DEPTH = 16;

    private static final Deque<class_4597> LAYERS = new ArrayDeque<>();

    private ArmorLayerBuffers() {
    }

    public static void push(class_4597 buffers) {
        // On overflow the whole stack is dropped, so current() afterwards is the buffers just
        // pushed.
        if (LAYERS.size() >= MAX_DEPTH) LAYERS.clear();
        LAYERS.push(buffers);
    }

    /** A no-op when empty, so a spurious pop from a caller that never pushed is harmless. */
    public static void pop() {
        LAYERS.poll();
    }

    @Nullable
    public static class_4597 current() {
        // push and peek both work at the head, so this is the most recent push.
        return LAYERS.peek();
    }
}
