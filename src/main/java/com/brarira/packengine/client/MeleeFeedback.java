package com.brarira.packengine.client;

import com.brarira.packengine.network.HitboxPacket;
import com.brarira.packengine.platform.Platform;
import com.brarira.packengine.runtime.MeleeAttacks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_156;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_3673;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_746;

/**
 * Client-side melee presentation, fed by {@link com.brarira.packengine.network.HitboxPacket}s: the debug
 * hitbox boxes, the camera kick, the hitstop freeze, and the charge state.
 */
public final class MeleeFeedback {
    /**
     * segments holds six doubles per segment (start x, y, z, then end x, y, z); until is an
     * absolute millisecond deadline.
     */
    private record Shown(double[] segments, float radius, boolean hit, long until) {
    }

    private static final long SHOW_MS = 1000L;
    private static final int MAX_SHOWN = 128;
    /**
     * Capped at MAX_SHOWN entries, dropping the oldest first, so a burst of packets cannot grow it
     * without bound.
     */
    private static final List<Shown> SHOWN = new ArrayList<>();

    private static long kickStart = -1L;
    private static float kickPitch;
    private static float kickYaw;
    private static final long KICK_MS = 160L;

    // hitstop: the animation clock stops ticking for the frozen span, so paused animations resume rather
    // than jumping to the end. clockOffset accumulates the skipped time.
    private static double clockOffset;
    private static double freezeAt = Double.NaN;
    private static double freezeUntil;

    private static boolean charging;

    private MeleeFeedback() {
    }

    public static void handle(HitboxPacket msg) {
        long now = class_156.method_658();
        boolean hit = msg.hits() > 0;
        // A packet with no segments draws nothing, but a hit in it still fires the kick and
        // hitstop below.
        if (msg.segments().length > 0) {
            SHOWN.add(new Shown(msg.segments(), msg.radius(), hit, now + SHOW_MS));
            while (SHOWN.size() > MAX_SHOWN) SHOWN.remove(0);
        }
        if (!hit) return; // kick/hitstop only fire on a hit
        if ((msg.kickPitch() != 0f || msg.kickYaw() != 0f) && PackEngineClientConfig.cameraKick()) {
            kickStart = now;
            kickPitch = msg.kickPitch();
            kickYaw = msg.kickYaw();
        }
        if (PackEngineClientConfig.hitstop() && PackEngineClientConfig.hitstopMs() > 0) {
            // The clock and length are both in ticks (20 per second, 50 ms each): a 100 ms hitstop
            // spans 2.0.
            double clock = class_3673.method_15974() * 20.0;
            double length = PackEngineClientConfig.hitstopMs() / 50.0;
            // A hit during an active freeze only pushes freezeUntil later and keeps freezeAt, so
            // the paused pose stays put.
            if (Double.isNaN(freezeAt)) {
                freezeAt = clock;
                freezeUntil = clock + length;
            } else {
                freezeUntil = Math.max(freezeUntil, clock + length);
            }
        }
    }

    /** Arms the charge loop and tells the server a charge started. */
    public static void startCharge() {
        charging = true;
        Platform.get().sendMeleeAttack(1);
    }

    public static boolean isCharging() {
        return charging;
    }

    /** Ends the charge loop when the button releases, the player drops the weapon, or a screen opens. */
    public static void tick() {
        // Called each tick, but does nothing unless a charge was started.
        if (!charging) return;
        class_310 mc = class_310.method_1551();
        class_746 player = mc.field_1724;
        // Without a player the charge ends with no end message sent to the server.
        if (player == null) {
            charging = false;
            return;
        }
        // An open screen counts as a released button.
        boolean keyHeld = mc.field_1690.field_1886.method_1434() && mc.field_1755 == null;
        if (!keyHeld || !MeleeAttacks.canCharge(player.method_6047())) {
            charging = false;
            // charging is cleared first, so the end message goes out once per charge.
            Platform.get().sendMeleeAttack(2);
        }
    }

    /**
     * Renderers read this instead of the raw clock: it stops advancing during hitstop and resumes from
     * where it paused so animations don't snap forward after.
     */
    public static double animationClock(double now) {
        if (!Double.isNaN(freezeAt)) {
            // Callers must pass the same tick clock handle uses. Example: freeze 10 to 12 with
            // offset 0 returns 10 at now 11; at now 13 the offset becomes 2 and 11 is returned.
            if (now < freezeUntil) return freezeAt - clockOffset;
            // The skipped span is added once, on the first call after the freeze ends.
            clockOffset += freezeUntil - freezeAt;
            freezeAt = Double.NaN;
        }
        return now - clockOffset;
    }

    public static boolean kickActive() {
        // kickStart of -1 means no kick yet.
        return kickStart >= 0L && class_156.method_658() - kickStart < KICK_MS;
    }

    /** Quick up, slow back, 0→0 over KICK_MS. */
    private static float kickAmount() {
        if (kickStart < 0L) return 0f;
        // Rises linearly to 1 by t = 0.2 (32 ms), then falls as a square: at t = 0.6, back is 0.5
        // and the amount 0.25.
        float t = (class_156.method_658() - kickStart) / (float) KICK_MS;
        if (t >= 1f) return 0f;
        if (t < 0.2f) return t / 0.2f;
        float back = 1f - (t - 0.2f) / 0.8f;
        return back * back;
    }

    public static float kickPitch() {
        return kickPitch * kickAmount();
    }

    public static float kickYaw() {
        return kickYaw * kickAmount();
    }

    /** Draws the recent hitbox segments as line boxes while hitbox rendering is enabled. */
    public static void renderDebug(class_4587 poseStack, class_4597.class_4598 buffers,
                                   double camX, double camY, double camZ) {
        if (SHOWN.isEmpty()) return;
        long now = class_156.method_658();
        // Expired entries are pruned only here, before the visibility check, so the list still
        // shrinks while nothing is drawn.
        SHOWN.removeIf(s -> s.until < now);
        if (SHOWN.isEmpty()) return;
        if (!class_310.method_1551().method_1561().method_3958()) {
            return;
        }
        class_4588 lines = buffers.getBuffer(class_1921.method_23594());
        class_4587.class_4665 pose = poseStack.method_23760();
        for (Shown shown : SHOWN) {
            // Green for a hit, red for a miss.
            float r = shown.hit ? 0.2f : 1f, g = shown.hit ? 1f : 0.25f, b = 0.2f;
            double[] s = shown.segments;
            // A trailing partial segment of fewer than six values is ignored.
            for (int i = 0; i + 5 < s.length; i += 6) {
                box(lines, pose, new class_243(s[i] - camX, s[i + 1] - camY, s[i + 2] - camZ),
                        new class_243(s[i + 3] - camX, s[i + 4] - camY, s[i + 5] - camZ), shown.radius, r, g, b);
            }
        }
        buffers.method_22994(class_1921.method_23594());
    }

    /**
     * A box around the segment from {@code a} to {@code b}, grown by {@code radius} along the two
     * perpendicular axes.
     */
    private static void box(class_4588 lines, class_4587.class_4665 pose, class_243 a, class_243 b, float radius,
                            float r, float g, float blue) {
        class_243 axis = b.method_1020(a);
        // A near-zero-length segment is skipped; it has no direction to normalize.
        if (axis.method_1027() < 1.0e-8) return;
        axis = axis.method_1029();
        // The helper axis is chosen far from parallel to the segment so the cross product below is
        // not near zero.
        class_243 pick = Math.abs(axis.field_1351) < 0.9 ? new class_243(0, 1, 0) : new class_243(1, 0, 0);
        class_243 u = axis.method_1036(pick).method_1029().method_1021(radius);
        // u and v are perpendicular to the segment and to each other, each of length radius, so
        // each end is a square 2·radius wide.
        class_243 v = axis.method_1036(u).method_1029().method_1021(radius);
        // 8 corners: 4 at each end
        class_243[][] corners = new class_243[2][4];
        class_243[] ends = {a, b};
        for (int e = 0; e < 2; e++) {
            corners[e][0] = ends[e].method_1019(u).method_1019(v);
            corners[e][1] = ends[e].method_1019(u).method_1020(v);
            corners[e][2] = ends[e].method_1020(u).method_1020(v);
            corners[e][3] = ends[e].method_1020(u).method_1019(v);
        }
        // Four edges around each end, then four lengthwise edges: twelve in all.
        for (int e = 0; e < 2; e++)
            for (int i = 0; i < 4; i++)
                DebugLines.line(lines, pose, corners[e][i], corners[e][(i + 1) % 4], r, g, blue);
        for (int i = 0; i < 4; i++)
            DebugLines.line(lines, pose, corners[0][i], corners[1][i], r, g, blue);
    }

    public static void clear() {
        SHOWN.clear();
        kickStart = -1L;
        // Clearing charging here sends no end message to the server.
        charging = false;
        clockOffset = 0.0;
        freezeAt = Double.NaN;
    }
}
