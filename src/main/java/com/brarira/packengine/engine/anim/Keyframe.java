package com.brarira.packengine.engine.anim;

/**
 * One keyframe of an animation channel: the value it starts from, the value it moves to over
 * a time span, and the {@link Easing} used to get there.
 */
public final class Keyframe {
    /**
     * This is the shared empty args array. The constructor uses it in place of null, so
     * easingArgs() never returns null, which Easing.apply relies on.
     */
    public static final double[] NO_ARGS = {};

    private final double length;
    private final double start;
    private final double end;
    private final Easing easing;
    /**
     * The array is kept and returned without copying, so writing to the passed-in or returned
     * array changes this keyframe's easing.
     */
    private final double[] easingArgs;

    public Keyframe(double length, double start, double end, Easing easing, double[] easingArgs) {
        this.length = length;
        this.start = start;
        this.end = end;
        this.easing = easing;
        this.easingArgs = easingArgs == null ? NO_ARGS : easingArgs;
    }

    public double length() { return length; }

    public double start() { return start; }

    public double end() { return end; }

    public Easing easing() { return easing; }

    public double[] easingArgs() { return easingArgs; }

    /** A copy of this keyframe with a different easing and easing args. */
    Keyframe withEasing(Easing easing, double[] easingArgs) {
        return new Keyframe(this.length, this.start, this.end, easing, easingArgs);
    }

    /** The channel's value at {@code localTick} ticks into this keyframe, eased by the easing. */
    public double sample(double localTick) {
        return easing.apply(this, localTick, length, start, end);
    }

    /**
     * Finds the keyframe containing {@code tick} by summing keyframe lengths. Writes the tick
     * local to that keyframe into {@code localOut} and returns the keyframe. A tick at or past
     * the end of the last keyframe resolves to the last keyframe, with {@code tick} itself as
     * the local tick.
     */
    static Keyframe locate(Keyframe[] frames, double tick, double[] localOut) {
        double rest = 0;
        for (Keyframe kf : frames) {
            rest += kf.length;
            // The strict comparison puts a tick on a boundary into the next keyframe. With lengths
            // 10 and 5, tick 10 maps to the second keyframe at local 0, and tick 12 to local 2.
            if (rest > tick) {
                localOut[0] = tick - (rest - kf.length);
                return kf;
            }
        }
        // In that example, tick 15 gives the last keyframe with local 15, which samples as its end
        // value. An empty array throws here, and localOut needs at least one element.
        localOut[0] = tick;
        return frames[frames.length - 1];
    }
}
