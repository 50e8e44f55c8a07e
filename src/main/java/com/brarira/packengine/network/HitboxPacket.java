package com.brarira.packengine.network;

import com.brarira.packengine.client.MeleeFeedback;

import net.minecraft.class_2540;

/**
 * One hitbox test's worth of reach, sent server to the attacking player: the swept
 * segments (world space, flat {@code x0,y0,z0,x1,y1,z1} each), the hitbox radius, how many
 * entities were struck, and the camera kick the client plays back (both zero when nothing
 * was struck).
 */
public record HitboxPacket(double[] segments, float radius, int hits, float kickPitch, float kickYaw) {

    /**
     * Caps the segments per packet, so decode never allocates more than 64 × 6 = 384 doubles
     * whatever count arrives.
     */
    private static final int MAX_SEGMENTS = 64;

    public static void encode(HitboxPacket msg, class_2540 buf) {
        // Trailing values that don't fill a whole segment are dropped: 13 doubles encode as 2
        // segments. Past 64 segments the rest are not written.
        int count = Math.min(msg.segments.length / 6, MAX_SEGMENTS);
        buf.method_10804(count);
        for (int i = 0; i < count * 6; i++) {
            buf.method_52940(msg.segments[i]);
        }
        buf.method_52941(msg.radius);
        buf.method_10804(msg.hits);
        buf.method_52941(msg.kickPitch);
        buf.method_52941(msg.kickYaw);
    }

    public static HitboxPacket decode(class_2540 buf) {
        // Clamped again on read, so a larger count still yields at most 64 segments.
        int count = Math.min(buf.method_10816(), MAX_SEGMENTS);
        double[] segments = new double[count * 6];
        for (int i = 0; i < segments.length; i++) {
            segments[i] = buf.readDouble();
        }
        return new HitboxPacket(segments, buf.readFloat(), buf.method_10816(), buf.readFloat(),
                buf.readFloat());
    }

    public static void handle(HitboxPacket msg) {
        MeleeFeedback.handle(msg);
    }
}
