package com.brarira.packengine.engine.anim;

/**
 * One channel of one bone: three independent per-axis keyframe chains,
 * with start-values and spline args already resolved.
 */
public final class Channel {

    /** The channel without keyframes. */
    public static final Channel EMPTY = new Channel(new Keyframe[0], new Keyframe[0], new Keyframe[0]);

    /**
     * All three chains are built from one keyframe list, so they have equal lengths, and isEmpty
     * checks only x.
     */
    final Keyframe[] x, y, z;

    Channel(Keyframe[] x, Keyframe[] y, Keyframe[] z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** True when the channel has no keyframes. */
    public boolean isEmpty() {
        return this.x.length == 0;
    }

    /** Time of the last keyframe across all axes, or 0 for an empty channel. */
    double lastKeyframeTime() {
        // Each keyframe's length counts ticks since the previous one, so the sum is the end time.
        // Example: lengths 10 and 15 end at 25.
        return Math.max(sum(this.x), Math.max(sum(this.y), sum(this.z)));
    }

    private static double sum(Keyframe[] chain) {
        double time = 0D;
        for (Keyframe kf : chain) time += kf.length();
        return time;
    }

    /** Sample all three axes into {@code out} at {@code offset} (length 3). */
    void sample(double tick, double[] out, int offset, double[] scratch) {
        // locate writes scratch[0] and sampleAxis reads it straight after, so one scratch array
        // serves all three axes.
        out[offset] = sampleAxis(this.x, tick, scratch);
        out[offset + 1] = sampleAxis(this.y, tick, scratch);
        out[offset + 2] = sampleAxis(this.z, tick, scratch);
    }

    /** The start value of each axis at time 0. */
    void firstStart(double[] out, int offset, double[] scratch) {
        out[offset] = Keyframe.locate(this.x, 0D, scratch).start();
        out[offset + 1] = Keyframe.locate(this.y, 0D, scratch).start();
        out[offset + 2] = Keyframe.locate(this.z, 0D, scratch).start();
    }

    private static double sampleAxis(Keyframe[] chain, double tick, double[] scratch) {
        Keyframe kf = Keyframe.locate(chain, tick, scratch);
        return kf.sample(scratch[0]);
    }
}
