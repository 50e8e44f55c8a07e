package com.brarira.packengine.engine.anim;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The easing curves a keyframe can use (sine, quad, cubic, elastic, bounce etc.).
 * Each curve maps a normalised progress {@code t} to an eased progress, applied in, out or in/out.
 * A handful of curves take one extra parameter, passed on the keyframe as its easing args
 * (steps, overshoot, elasticity, bounciness).
 */
public enum Easing {
    /**
     * The byName keys are built from these constant names with the underscores dropped, so
     * renaming a constant changes which name animation data must use.
     */
    LINEAR(Base.LINEAR, Mode.IN), STEP(Base.STEP, Mode.IN),
    EASE_IN_SINE(Base.SINE, Mode.IN), EASE_OUT_SINE(Base.SINE, Mode.OUT), EASE_IN_OUT_SINE(Base.SINE, Mode.IN_OUT),
    EASE_IN_QUAD(Base.QUAD, Mode.IN), EASE_OUT_QUAD(Base.QUAD, Mode.OUT), EASE_IN_OUT_QUAD(Base.QUAD, Mode.IN_OUT),
    EASE_IN_CUBIC(Base.CUBIC, Mode.IN), EASE_OUT_CUBIC(Base.CUBIC, Mode.OUT), EASE_IN_OUT_CUBIC(Base.CUBIC, Mode.IN_OUT),
    EASE_IN_QUART(Base.POW4, Mode.IN), EASE_OUT_QUART(Base.POW4, Mode.OUT), EASE_IN_OUT_QUART(Base.POW4, Mode.IN_OUT),
    EASE_IN_QUINT(Base.POW5, Mode.IN), EASE_OUT_QUINT(Base.POW5, Mode.OUT), EASE_IN_OUT_QUINT(Base.POW5, Mode.IN_OUT),
    EASE_IN_EXPO(Base.EXPO, Mode.IN), EASE_OUT_EXPO(Base.EXPO, Mode.OUT), EASE_IN_OUT_EXPO(Base.EXPO, Mode.IN_OUT),
    EASE_IN_CIRC(Base.CIRC, Mode.IN), EASE_OUT_CIRC(Base.CIRC, Mode.OUT), EASE_IN_OUT_CIRC(Base.CIRC, Mode.IN_OUT),
    EASE_IN_BACK(Base.BACK, Mode.IN), EASE_OUT_BACK(Base.BACK, Mode.OUT), EASE_IN_OUT_BACK(Base.BACK, Mode.IN_OUT),
    EASE_IN_ELASTIC(Base.ELASTIC, Mode.IN), EASE_OUT_ELASTIC(Base.ELASTIC, Mode.OUT), EASE_IN_OUT_ELASTIC(Base.ELASTIC, Mode.IN_OUT),
    EASE_IN_BOUNCE(Base.BOUNCE, Mode.IN), EASE_OUT_BOUNCE(Base.BOUNCE, Mode.OUT), EASE_IN_OUT_BOUNCE(Base.BOUNCE, Mode.IN_OUT),
    /**
     * Catmull-Rom spline through this segment's endpoints, with the outer control points taken
     * from the keyframe's easing args.
     */
    CATMULLROM(Base.CATMULLROM, Mode.IN_OUT);

    private enum Base { LINEAR, STEP, SINE, QUAD, CUBIC, POW4, POW5, EXPO, CIRC, BACK, ELASTIC, BOUNCE, CATMULLROM }
    private enum Mode { IN, OUT, IN_OUT }

    private final Base base;
    private final Mode mode;

    Easing(Base base, Mode mode) {
        this.base = base;
        this.mode = mode;
    }

    private static final Map<String, Easing> BY_NAME = new HashMap<>();
    static {
        // Names are keyed lower-case without underscores; "none" is an alias of linear.
        BY_NAME.put("linear", LINEAR);
        BY_NAME.put("none", LINEAR);
        BY_NAME.put("step", STEP);
        for (Easing e : values()) {
            if (e == LINEAR || e == STEP) continue;
            // Locale.ROOT keeps the lower-casing independent of the default locale; for example
            // EASE_IN_OUT_BACK is keyed as "easeinoutback".
            BY_NAME.put(e.name().replace("_", "").toLowerCase(Locale.ROOT), e);
        }
    }

    /** Resolves an easing name case-insensitively; unknown or missing names fall back to linear. */
    public static Easing byName(String name) {
        if (name == null) return LINEAR;
        // Input is lower-cased but its underscores are kept, so "ease_in_sine" misses the map and
        // resolves to linear.
        return BY_NAME.getOrDefault(name.toLowerCase(Locale.ROOT), LINEAR);
    }

    /** Linear interpolation from {@code a} to {@code b} by {@code t}. */
    static double lerp(double a, double b, double t) {
        return a + t * (b - a);
    }

    /**
     * The component at parameter {@code t} of the uniform Catmull-Rom segment between {@code p0}
     * and {@code p1}, tangent-matched by the outer control points {@code p_1} and {@code p2}.
     */
    static double pointOnSpline(double t, double p_1, double p0, double p1, double p2) {
        // At t = 0 this yields p0 and at t = 1 it yields p1, so each segment meets its neighbours
        // exactly.
        return 0.5 * (2 * p0 + (p1 - p_1) * t
                + (2 * p_1 - 5 * p0 + 4 * p1 - p2) * t * t
                + (3 * p0 - p_1 - 3 * p1 + p2) * t * t * t);
    }

    /** Eases {@code currentValue} toward {@code endValue} over one keyframe of {@code animationDuration} ticks. */
    public double apply(Keyframe keyframe, double currentTick, double animationDuration, double currentValue, double endValue) {
        // Progress through the keyframe; for example tick 5 of 20 gives 0.25. A zero duration
        // divides by zero, but whenever the tick is at least zero the end-of-keyframe checks
        // return before the result is used.
        double delta = currentTick / animationDuration;
        if (this == CATMULLROM) {
            // Ticks at or past the duration return the end value exactly, so the spline is never
            // evaluated beyond t = 1.
            if (currentTick >= animationDuration) return endValue;
            double[] args = keyframe == null ? Keyframe.NO_ARGS : keyframe.easingArgs();
            if (args.length < 2) {
                // Missing a surrounding point: fall back to the eased linear blend.
                return lerp(currentValue, endValue, transform(delta, null));
            }
            // args[0] is the control point before the segment start and args[1] the one after its
            // end.
            double p_1 = args[0];
            double p2 = args[1];
            return pointOnSpline(delta, p_1, currentValue, endValue, p2);
        }

        // First easing arg, if any; curves without a parameter ignore it.
        Double easingArg = (keyframe != null && keyframe.easingArgs().length > 0)
                ? keyframe.easingArgs()[0] : null;
        if (currentTick >= animationDuration) {
            return endValue;
        }
        return lerp(currentValue, endValue, transform(delta, easingArg));
    }

    /** The in/out/in-out handling, in double precision, shared by every non-spline curve. */
    private double transform(double v, Double easingArg) {
        // OUT mirrors the in-curve. IN_OUT runs it at double speed over each half: for quad, v =
        // 0.25 gives curve(0.5)/2 = 0.125 and v = 0.75 gives 0.875.
        return switch (this.mode) {
            case IN -> this.curve(v, easingArg);
            case OUT -> 1 - curve(1 - v, easingArg);
            case IN_OUT -> v < 0.5 ? curve(2 * v, easingArg) / 2 : 1 - curve((1 - v) * 2, easingArg) / 2;
        };
    }

    /** The in-curve for this easing's base, in double precision. */
    private double curve(double v, Double easingArg) {
        return switch (this.base) {
            case LINEAR -> v;
            case STEP -> {
                // Hold the value for even slices; the argument is the number of slices, at least 2.
                int steps = (int) Math.max(2, easingArg == null ? 2 : easingArg);
                if (v < 0) yield 0;
                // With 4 steps the slices are 0.25 wide and the last one starts at 0.75, so v =
                // 0.6 yields 0.5. The curve never reaches 1, so the end value only shows once
                // apply reaches the keyframe end.
                double stepSize = (1 / (double) steps);
                double lastStepStart = (steps - 1) * stepSize;

                // At or past the last slice start: hold the last slice
                if (v >= lastStepStart) yield lastStepStart;

                {
                    // Binary search for the slice containing v
                    int minIndex = 0;
                    int maxIndex = steps - 1;
                    // The search keeps stepSize * minIndex <= v and stops when the bounds are
                    // adjacent. With 2 steps the loop is skipped and the result is 0.
                    while (maxIndex - minIndex != 1) {
                        int index = minIndex + (maxIndex - minIndex) / 2;
                        if (v >= stepSize * index) {
                            minIndex = index;
                        } else {
                            maxIndex = index;
                        }
                    }

                    yield stepSize * minIndex;
                }
            }
            case SINE -> 1 - Math.cos(v * Math.PI / 2);
            case QUAD -> v * v;
            case CUBIC -> v * v * v;
            case POW4 -> Math.pow(v, 4);
            case POW5 -> Math.pow(v, 5);
            // This is not zero at v = 0; it starts at 2^-10, about 0.001.
            case EXPO -> Math.pow(2, 10 * (v - 1));
            case CIRC -> 1 - Math.sqrt(1 - v * v);
            case BACK -> {
                // The argument scales the default overshoot of 1.70158: 2 gives 3.40316, and 0
                // reduces the curve to v cubed.
                double backFactor = easingArg == null ? 1.70158 : easingArg * 1.70158;
                yield v * v * ((backFactor + 1) * v - backFactor);
            }
            case ELASTIC -> {
                double elasticFactor = easingArg == null ? 1.0 : easingArg;
                // The curve starts at 0 and ends at 1 for any argument. The argument sets how many
                // half periods the inner cosine runs through across the span.
                yield 1 - Math.pow(Math.cos(v * Math.PI / 2), 3) * Math.cos(v * elasticFactor * Math.PI);
            }
            case BOUNCE -> {
                // Four parabolic pieces; the lowest one at each point is taken.
                // The argument scales the bounce height.
                double bounces = easingArg == null ? 0.5 : easingArg;
                // Pieces two to four bottom out at 6/11, 9/11 and 21/22, at heights 1 - b, 1 - b²
                // and 1 - b³. With the default 0.5 those heights are 0.5, 0.75 and 0.875. For any
                // non-negative argument the fourth piece makes the curve end at exactly 1.
                double one = 7.5625 * v * v;
                double two = 30.25 * bounces * Math.pow(v - (6 / 11F), 2) + 1 - bounces;
                double three = 121 * bounces * bounces * Math.pow(v - (9 / 11F), 2) + 1 - bounces * bounces;
                double four = 484 * bounces * bounces * bounces * Math.pow(v - (21 / 22F), 2) + 1 - bounces * bounces * bounces;
                yield Math.min(Math.min(one, two), Math.min(three, four));
            }
            // The spline through the evenly spaced points -1, 0, 1 and 2 gives v back, a linear
            // blend.
            case CATMULLROM -> pointOnSpline(v, -1, 0, 1, 2);
        };
    }
}
