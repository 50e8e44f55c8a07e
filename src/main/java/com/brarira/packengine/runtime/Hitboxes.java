package com.brarira.packengine.runtime;

import com.mojang.logging.LogUtils;
import com.brarira.packengine.event.AnimationEvent;
import com.brarira.packengine.event.EventTarget;
import com.brarira.packengine.event.HitboxEvent;
import com.brarira.packengine.network.HitboxPacket;
import com.brarira.packengine.platform.Platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1282;
import net.minecraft.class_1294;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_238;
import net.minecraft.class_239;
import net.minecraft.class_2394;
import net.minecraft.class_2396;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

import org.joml.Vector3f;
import org.slf4j.Logger;

/**
 * Tests the {@code hitbox} events of a passing melee state and applies their effects.
 *
 * <p>The reach is either a segment from the player's eye along the look direction (fanned
 * across {@code sweep} degrees of yaw), or the path of a followed bone through the swing's
 * animation. Every entity touched is collected first and struck nearest first, so
 * {@code max_targets} always means the entities nearest the player. A target is never
 * struck twice within one swing.
 *
 * <p>{@code vanilla_damage} adds the rest of a vanilla attack: cooldown scaling,
 * enchantments, critical hits and {@link VanillaMelee#postAttack}.
 */
public final class Hitboxes {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Degrees of yaw between two rays of a look sweep. */
    private static final float SWEEP_STEP_DEGREES = 10f;

    /** Position samples per animation tick along a followed bone's path. */
    private static final int SUBSTEPS = 4;

    /** Swing state keyed by the swinging player. One swing per player at a time: a new
     *  {@link #beginSwing} replaces it. */
    private static final Map<UUID, Swing> SWINGS = new HashMap<>();

    /** The hitboxes each player currently has running. */
    private static final Map<UUID, List<Active>> ACTIVE = new HashMap<>();

    /** Unknown names warn once, a typo must not flood the log every swing. */
    private static final Set<class_2960> WARNED = new HashSet<>();

    private Hitboxes() {
    }

    /**
     * The shared state of one swing: its target budget, durability per hit, damage
     * multiplier and attack strength, settled when the swing begins. Every hitbox fired
     * while the swing is open reads these values rather than its own.
     */
    private static final class Swing {
        final int maxTargets;
        final int durabilityPerHit;
        final float multiplier;

        /** The attack strength at the start of the swing, vanilla-damage hits scale by it. */
        final float attackStrength;

        /** Everything this swing has struck, across every hitbox it fired. */
        final Set<UUID> hit = new HashSet<>();

        Swing(int maxTargets, int durabilityPerHit, float multiplier, float attackStrength) {
            this.maxTargets = maxTargets;
            this.durabilityPerHit = durabilityPerHit;
            this.multiplier = multiplier;
            this.attackStrength = attackStrength;
        }

        /** Whether the swing's target budget is spent on entities other than {@code
         *  target}. */
        boolean full(UUID target) {
            // maxTargets 0 means no limit. A target already struck never counts against the
            // budget: with a budget of 2 and A, B struck, A passes and C is refused.
            return maxTargets > 0 && hit.size() >= maxTargets && !hit.contains(target);
        }
    }

    /**
     * Opens a swing: from now on, hitboxes firing for {@code player} swing as this one.
     * Replaces, and thereby closes, the previous swing.
     */
    public static void beginSwing(class_1657 player, int maxTargets, int durabilityPerHit,
                                  float multiplier, float attackStrength) {
        // Hitboxes still running from the previous swing are closed first.
        finishAll(player);
        // The new swing starts with an empty hit set, so targets struck by the last swing can be
        // struck again.
        SWINGS.put(player.method_5667(), new Swing(maxTargets, durabilityPerHit, multiplier,
                attackStrength));
    }

    /**
     * Starts a state's hitbox. It tests immediately; with a duration of more than one tick
     * it is then tracked and {@link #tick} sweeps it every tick, otherwise it finishes at once.
     */
    public static void start(class_1657 user, HitboxEvent hitbox, class_1799 stack, String clip,
                             int tick) {
        // Hitboxes only run on the server.
        if (!(user.method_37908() instanceof class_3218)) {
            return;
        }
        Swing swing = SWINGS.get(user.method_5667());
        if (swing == null) {
            // A hitbox without an open swing: no target budget, no wear, full strength.
            swing = new Swing(0, 0, 1f, 1f);
            // Stored so later hitboxes share this budgetless swing and its hit set. A target
            // struck once then stays unstrikeable until the next beginSwing.
            SWINGS.put(user.method_5667(), swing);
        }
        Active active = new Active(hitbox, stack, clip, tick, swing);
        // The first test runs at once, at age 0.
        test(user, active);
        // A duration of 0 or 1 tests exactly once.
        if (hitbox.duration() > 1) {
            ACTIVE.computeIfAbsent(user.method_5667(), id -> new ArrayList<>()).add(active);
        } else {
            finish(user, active);
        }
    }

    /** Advances the player's live sweeps, called once per server tick. */
    public static void tick(class_1657 player) {
        List<Active> list = ACTIVE.get(player.method_5667());
        if (list == null) {
            return;
        }
        Iterator<Active> it = list.iterator();
        while (it.hasNext()) {
            Active active = it.next();
            // Changing the held item or dying mid-swing ends the hitbox without its miss
            // events.
            if (player.method_6047() != active.stack || !player.method_5805()) {
                // The stack is compared by reference, so even an equal but different stack ends
                // the hitbox.
                it.remove();
                continue;
            }
            active.age++;
            test(player, active);
            // Ages run 0 to duration - 1, so a duration of 3 tests three times: once in start,
            // then on two calls to tick.
            if (active.age >= active.hitbox.duration() - 1) {
                it.remove();
                finish(player, active);
            }
        }
        // Empty lists are dropped, so tick returns at once for players with nothing running.
        if (list.isEmpty()) {
            ACTIVE.remove(player.method_5667());
        }
    }

    /**
     * Drops both entries without running any miss events.
     */
    public static void clear(UUID player) {
        SWINGS.remove(player);
        ACTIVE.remove(player);
    }

    /**
     * Closes every hitbox the player still has running.
     */
    private static void finishAll(class_1657 player) {
        // The map entry is gone before any miss event runs.
        List<Active> list = ACTIVE.remove(player.method_5667());
        if (list == null) {
            return;
        }
        for (Active active : list) {
            finish(player, active);
        }
    }

    /**
     * The closing beat of a hitbox: when it struck nothing and the user is alive, its miss
     * events run.
     */
    private static void finish(class_1657 user, Active active) {
        // Any target taken counts as struck, even one whose damage did not land, and that skips
        // the miss events.
        if (active.hit.isEmpty() && user.method_5805()) {
            for (AnimationEvent event : active.hitbox.onMiss()) {
                event.action().execute(user, user, active.stack);
            }
        }
    }

    /** Sweeps the reach for this tick, strikes what it touches nearest first, and reports
     *  the segments to the player. */
    private static void test(class_1657 user, Active active) {
        class_3218 level = (class_3218) user.method_37908();
        HitboxEvent hitbox = active.hitbox;
        double radius = hitbox.radius();
        class_243 eye = user.method_33571();

        List<class_243[]> segments = hitbox.follow() != null
                ? boneSegments(level, user, active)
                : lookSegments(level, user, hitbox);

        // Collect the whole sweep first, then strike nearest first, so `max_targets`
        // counts entities in order of distance from the eye.
        Map<class_1309, Double> found = new HashMap<>();
        for (class_243[] segment : segments) {
            class_243 start = segment[0];
            class_243 end = segment[1];
            // The query box is the segment's bounds grown by radius plus half a block. It only
            // gathers candidates, and the exact test below decides.
            class_238 search = new class_238(start, end).method_1014(radius + 0.5);
            for (class_1309 entity : level.method_8390(class_1309.class, search,
                    target -> canHit(user, hitbox, target))) {
                // Already struck by this hitbox: never struck again.
                if (active.hit.contains(entity.method_5667())) {
                    continue;
                }
                // Touched by this segment? The box grown by the radius stands in for the
                // segment's thickness.
                class_238 box = entity.method_5829().method_1014(radius);
                if (!box.method_1006(start) && box.method_992(start, end).isEmpty()) {
                    continue;
                }
                // Keyed by entity, so one touched by several segments is struck at most once per
                // test.
                found.merge(entity, entity.method_5707(eye), Math::min);
            }
        }
        int landed = 0;
        if (!found.isEmpty()) {
            List<Map.Entry<class_1309, Double>> sorted = new ArrayList<>(found.entrySet());
            // Ascending, nearest first. Equal distances come in no set order.
            sorted.sort(Map.Entry.comparingByValue());
            for (Map.Entry<class_1309, Double> entry : sorted) {
                class_1309 target = entry.getKey();
                // This hitbox's own `max_targets` is reached.
                if (hitbox.maxTargets() > 0 && active.hit.size() >= hitbox.maxTargets()) {
                    break;
                }
                // The swing's budget is spent by other entities.
                if (active.swing.full(target.method_5667())) {
                    continue;
                }
                // Marked before hit runs, so a refused hit still uses up budget and is not tried
                // again on a later tick.
                active.hit.add(target.method_5667());
                active.swing.hit.add(target.method_5667());
                // Only landed hits count, and they alone decide the camera kick.
                if (hit(level, user, active, target)) {
                    landed++;
                }
            }
        }
        // Sent on every test, even with no segments or no hits.
        if (user instanceof class_3222 player) {
            // Six doubles per segment in the layout HitboxPacket reads. Only the first 64 segments
            // get through.
            double[] flat = new double[segments.size() * 6];
            for (int i = 0; i < segments.size(); i++) {
                class_243[] s = segments.get(i);
                flat[i * 6] = s[0].field_1352;
                flat[i * 6 + 1] = s[0].field_1351;
                flat[i * 6 + 2] = s[0].field_1350;
                flat[i * 6 + 3] = s[1].field_1352;
                flat[i * 6 + 4] = s[1].field_1351;
                flat[i * 6 + 5] = s[1].field_1350;
            }
            // The kick travels with the packet; nothing struck sends zeros.
            float[] kick = hitbox.cameraKick();
            // With a landed hit, cameraKick must hold at least two values.
            Platform.get().sendToPlayer(player, new HitboxPacket(flat, (float) radius, landed,
                    landed > 0 ? kick[0] : 0f, landed > 0 ? kick[1] : 0f));
        }
    }

    /**
     * The melee filter: never the user, dead, unhittable or spectating entities, nor
     * allies; players only when the hitbox allows them, then the `target` policy.
     */
    private static boolean canHit(class_1657 user, HitboxEvent hitbox, class_1309 target) {
        if (target == user || !target.method_5805() || !target.method_5863()
                || target.method_7325()) {
            return false;
        }
        if (user.method_5722(target) || target.method_5794(user)) {
            return false;
        }
        if (target instanceof class_1657 && !hitbox.hitPlayers()) {
            return false;
        }
        return hitbox.targets().allows(target);
    }

    /** One ray along the look direction, or a fan of rays across {@code sweep} degrees of
     *  yaw, each cut short at a block so nothing can be struck through a wall, and dropped
     *  when the block is no farther than the hitbox's offset. */
    private static List<class_243[]> lookSegments(class_3218 level, class_1657 user, HitboxEvent hitbox) {
        class_243 eye = user.method_33571();
        float yaw = user.method_36454();
        float pitch = user.method_36455();
        double far = hitbox.offset() + hitbox.length();
        float sweep = hitbox.sweep();
        // One ray gap per started 10 degrees. Sweep 25 gives 3 steps and 4 rays at -12.5, -4.17,
        // 4.17 and 12.5 degrees. Sweep 5 gives 2 rays at ±2.5 with none straight ahead. Sweep 0 or
        // less gives one straight ray.
        int steps = sweep <= 0f ? 0 : Math.max(1, (int) Math.ceil(sweep / SWEEP_STEP_DEGREES));

        List<class_243[]> segments = new ArrayList<>(steps + 1);
        for (int i = 0; i <= steps; i++) {
            float yawOffset = steps == 0 ? 0f : -sweep / 2f + sweep * i / steps;
            class_243 dir = class_243.method_1030(pitch, yaw + yawOffset);
            // Traced from the eye, so a block even inside the offset cuts the ray.
            class_243 end = clip(level, user, eye, eye.method_1019(dir.method_1021(far)));
            if (eye.method_1022(end) <= hitbox.offset()) {
                continue;
            }
            // The segment starts at the offset along the same ray, not at the eye.
            segments.add(new class_243[] {eye.method_1019(dir.method_1021(hitbox.offset())), end});
        }
        return segments;
    }

    /** The followed bone's grip-to-tip segment at {@link #SUBSTEPS} points through this
     *  tick, each cut short at a block; a grip hidden from the eye by a block adds no
     *  segment, and sampling stops at the first point the bone yields nothing. */
    private static List<class_243[]> boneSegments(class_3218 level, class_1657 user, Active active) {
        BoneFollow follow = active.hitbox.follow();
        class_243 eye = user.method_33571();
        // The view frame: right/up from the yaw, forward along the look ray.
        class_243 forward = class_243.method_1030(user.method_36455(), user.method_36454());
        double yawRad = Math.toRadians(user.method_36454());
        // Right comes from yaw alone and stays horizontal. Only forward carries pitch.
        class_243 right = new class_243(-Math.cos(yawRad), 0, -Math.sin(yawRad));
        class_243 up = right.method_1036(forward);
        // -1 mirrors the view-frame X, moving the bone to the other side.
        double mirror = user.method_6068() == class_1306.field_6182 ? -1.0 : 1.0;

        List<class_243[]> segments = new ArrayList<>(SUBSTEPS);
        Vector3f grip = new Vector3f();
        Vector3f tip = new Vector3f();
        for (int s = 0; s < SUBSTEPS; s++) {
            // Substeps fall between ticks: start 10 at age 2 samples 12, 12.25, 12.5 and 12.75.
            double tick = active.startTick + active.age + s / (double) SUBSTEPS;
            if (!follow.sample(active.clip, tick, grip, tip)) {
                // Once the bone yields nothing, the remaining substeps are skipped too.
                break;
            }

            class_243 worldGrip = toWorld(eye, right, up, forward, grip, mirror);
            class_243 worldTip = toWorld(eye, right, up, forward, tip, mirror);
            // A block between the eye and the grip drops this sample; otherwise the
            // segment is cut short at the first block between grip and tip.
            class_243 reach = clip(level, user, eye, worldGrip);
            // clip returns its end point unchanged unless a block intervenes, so equality means
            // nothing stands between eye and grip.
            if (reach.equals(worldGrip)) {
                segments.add(new class_243[] {worldGrip, clip(level, user, worldGrip, worldTip)});
            }
        }
        return segments;
    }

    /** World space from the view frame (X right / Y up / -Z forward), mirrored for a left
     *  main arm. */
    private static class_243 toWorld(class_243 eye, class_243 right, class_243 up, class_243 forward,
                                     Vector3f point, double mirror) {
        // View-frame -Z is forward, hence the negated z.
        return eye.method_1019(right.method_1021(point.x * mirror))
                .method_1019(up.method_1021(point.y))
                .method_1019(forward.method_1021(-point.z));
    }

    /** The point a segment actually reaches: its end, or a block hit in front of it. */
    private static class_243 clip(class_3218 level, class_1657 user, class_243 from, class_243 to) {
        class_3965 wall = level.method_17742(new class_3959(from, to, class_3959.class_3960.field_17558,
                class_3959.class_242.field_1348, user));
        return wall.method_17783() == class_239.class_240.field_1333 ? to : wall.method_17784();
    }

    /** Applies the hitbox's effects to one target; returns whether the hit landed. */
    private static boolean hit(class_3218 level, class_1657 user, Active active,
                               class_1309 target) {
        HitboxEvent hitbox = active.hitbox;
        class_1799 weapon = active.stack;

        // An unset damage type strikes as a plain player attack.
        class_1282 source = damageSource(level, user, hitbox.damageType());
        // The swing's multiplier scales every hit of the swing.
        float damage = hitbox.damage() * active.swing.multiplier;
        float knockback = hitbox.knockback();
        boolean crit = false;
        if (hitbox.vanillaDamage()) {
            // Cooldown scaling before the enchantment hooks, as vanilla does.
            float strength = active.swing.attackStrength;
            // Example: strength 1 keeps full damage, 0.5 gives 0.2 + 0.25 × 0.8 = 0.4, and 0 gives
            // 0.2.
            damage *= (0.2f + strength * strength * 0.8f);
            damage = VanillaMelee.enchantedDamage(level, weapon, target, source, damage);
            // Vanilla's critical hit rule.
            crit = strength > 0.9f
                    && user.field_6017 > 0f
                    && !user.method_24828()
                    && !user.method_6101()
                    && !user.method_5799()
                    && !user.method_6059(class_1294.field_5919)
                    && !user.method_5765()
                    && !user.method_5624();
            if (crit) {
                // The 1.5 applies after the enchantment damage is added.
                damage *= 1.5f;
            }
            knockback = VanillaMelee.enchantedKnockback(level, weapon, target, source, user,
                    knockback);
        }
        // Zero or negative damage skips the damage call yet counts as landed, so knockback,
        // particles and events still run.
        boolean landed = damage <= 0f || target.method_5643(source, damage);
        if (!landed) {
            return false;
        }
        if (knockback > 0f) {
            // A horizontal push along the user's facing.
            double lookRad = Math.toRadians(user.method_36454());
            target.method_6005(knockback, Math.sin(lookRad), -Math.cos(lookRad));
        }
        if (crit) {
            user.method_7277(target);
            level.method_43128(null, user.method_23317(), user.method_23318(), user.method_23321(),
                    class_3417.field_15016, user.method_5634(), 1f, 1f);
        }
        if (hitbox.vanillaDamage()) {
            VanillaMelee.postAttack(level, user, target, source, weapon);
        }
        if (hitbox.particle() != null) {
            spawnParticle(level, hitbox, target);
        }
        // Creative players don't wear their weapon.
        if (active.swing.durabilityPerHit > 0
                && !user.method_31549().field_7477
                && weapon.method_7963()) {
            VanillaMelee.wear(weapon, active.swing.durabilityPerHit, user);
        }
        user.method_7322(0.1f);

        // Then the events, each on the user or the struck target.
        for (AnimationEvent event : hitbox.onHit()) {
            // Any event target other than INTERACTED resolves to the user.
            class_1309 resolved = event.target() == EventTarget.INTERACTED ? target : user;
            // Checked per event, so once an earlier event kills its target the later ones on it
            // are skipped.
            if (resolved.method_5805()) {
                event.action().execute(user, resolved, weapon);
            }
        }
        return true;
    }

    /**
     * The damage source of a packengine melee hit. A {@code damage_type} names any
     * registered damage type; anything unregistered strikes as a plain player attack
     * and warns once.
     */
    private static class_1282 damageSource(class_3218 level, class_1657 user,
                                           class_2960 type) {
        if (type == null) {
            return user.method_48923().method_48802(user);
        }
        Optional<class_6880.class_6883<class_8110>> holder = level.method_30349()
                .method_30530(class_7924.field_42534)
                .method_40264(class_5321.method_29179(class_7924.field_42534, type));
        if (holder.isEmpty()) {
            // Shared with particle warnings. add is false for an id already warned, so each id
            // logs once.
            if (WARNED.add(type)) {
                LOGGER.warn("PackEngine: unknown damage_type {}, using a player attack", type);
            }
            return user.method_48923().method_48802(user);
        }
        return new class_1282(holder.get(), user);
    }

    /** Spawns the hit particles around the target's middle; a particle type that needs
     *  extra settings warns once instead. */
    private static void spawnParticle(class_3218 level, HitboxEvent hitbox, class_1309 target) {
        class_2396<?> type = class_7923.field_41180.method_10223(hitbox.particle());
        // Only a type that is itself a class_2394 can be passed as the spawn options directly.
        if (type instanceof class_2394 options) {
            double spread = target.method_17681() * 0.25;
            // At least one particle is spawned, even for a count of zero or less.
            level.method_14199(options, target.method_23317(), target.method_23323(0.5), target.method_23321(),
                    Math.max(1, hitbox.particleCount()), spread, target.method_17682() * 0.2,
                    spread, 0.1);
        } else if (WARNED.add(hitbox.particle())) {
            LOGGER.warn("PackEngine: particle {} needs extra settings and can't be used by a "
                    + "hitbox", hitbox.particle());
        }
    }

    /**
     * One hitbox currently tracked for a player, with its own age and the entities it
     * struck.
     */
    private static final class Active {
        final HitboxEvent hitbox;
        final class_1799 stack;
        final String clip;

        /**
         * The animation tick the hitbox started at. boneSegments adds age to it.
         */
        final int startTick;
        final Swing swing;
        /**
         * Kept apart from the swing's set: the hitbox's own max_targets counts this set, the swing
         * budget counts the other.
         */
        final Set<UUID> hit = new HashSet<>();
        /**
         * Counts tick calls since start. It is 0 at the first test.
         */
        int age;

        Active(HitboxEvent hitbox, class_1799 stack, String clip, int startTick, Swing swing) {
            this.hitbox = hitbox;
            this.stack = stack;
            this.clip = clip;
            this.startTick = startTick;
            this.swing = swing;
        }

    }
}
