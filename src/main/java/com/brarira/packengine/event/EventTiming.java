/*
 * Decides which ticks of an animation fire an event: END (-1) stands for the length, and other
 * bounds clamp into 0..length.
 */
package com.brarira.packengine.event;

public record EventTiming(int from, int to, int interval) {
    public static final int END = -1;

    public static EventTiming once(int tick) {
        return new EventTiming(tick, tick, 0);
    }

    public boolean firesAt(int tick, int length) {
        int start = resolve(from, length);
        int end = resolve(to, length);

        if (end < start || tick < start || tick > end) {
            return false;
        }

        // From 2, to END, interval 3, length 10: fires at 2, 5 and 8; interval 0 fires only at
        // start.
        return interval <= 0 ? tick == start : (tick - start) % interval == 0;
    }

    private static int resolve(int value, int length) {
        return value == END ? length : Math.min(Math.max(0, value), length);
    }
}
