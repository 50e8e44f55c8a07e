// Stand-in for Minecraft's com.mojang.blaze3d.Blaze3D: only the members PackEngine calls.
package com.mojang.blaze3d;

import java.util.function.DoubleSupplier;

/** The render clock, in seconds. */
public final class Blaze3D {
    private static final long START = System.nanoTime();
    /**
     * Counts from this class's loading via System.nanoTime, where Minecraft's getTime reads GLFW's
     * timer.
     */
    private static DoubleSupplier clock = () -> (System.nanoTime() - START) / 1.0e9;

    private Blaze3D() {
    }

    /** Seconds since start-up, or what the host's clock says. */
    public static double getTime() {
        return clock.getAsDouble();
    }

    /** Host: replaces the clock (e.g. a test clock); null restores the real one. */
    public static void setClock(DoubleSupplier source) {
        clock = source != null ? source : () -> (System.nanoTime() - START) / 1.0e9;
    }
}
