package com.brarira.packengine.runtime;

import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.pack.definition.ExtraAnimation;
import com.brarira.packengine.pack.definition.ItemDefinition;
import com.brarira.packengine.pack.definition.MeleeDefinition;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

/**
 * Everything melee: quick attacks, chain combos and hold-to-charge swings
 * travel on the one inbound channel via {@link #handle}.
 *
 * <p>A swing is a clip like any other action, played through {@link ActionTracker}
 * and resolved server-side via {@link Hitboxes}. A charge carries the tick it
 * started so the release can convert hold duration into multiplier.
 */
public final class MeleeAttacks {

    /** Default swing clip name. */
    public static final String ATTACK = "attack";

    /** Channel actions. */
    public static final int CLICK = 0;
    public static final int CHARGE_START = 1;
    public static final int CHARGE_RELEASE = 2;

    /** A click this many ticks before the active clip ends is buffered as the next swing. */
    private static final int BUFFER_TICKS = 5;
    /** Auto-release cap for a forgotten hold. */
    private static final int CHARGE_TIMEOUT_TICKS = 240 * 5;

    /** Per-player combo: the step and when it ends, plus a buffered next swing. */
    private static final Map<UUID, Combo> COMBOS = new HashMap<>();
    private static final Map<UUID, Charging> CHARGING = new HashMap<>();

    private static final class Combo {
        PackEngineItem item;
        int step;
        long startTick;
        long endTick;
        boolean queued;
    }

    private record Charging(PackEngineItem item, class_1799 stack, int slot, long startTick) {}

    private MeleeAttacks() {}

    public static boolean isWeapon(class_1799 stack) {
        return melee(stack) != null;
    }

    public static boolean canCharge(class_1799 stack) {
        MeleeDefinition melee = melee(stack);
        return melee != null && melee.charge() != null;
    }

    public static boolean isCharging(class_1657 player) {
        return CHARGING.containsKey(player.method_5667());
    }

    private static MeleeDefinition melee(class_1799 stack) {
        return stack.method_7909() instanceof PackEngineItem item ? item.getDefinition().melee() : null;
    }

    /** Entry point for the inbound packet. */
    public static void handle(class_3222 player, int action) {
        switch (action) {
            case CHARGE_START -> startCharge(player);
            case CHARGE_RELEASE -> release(player);
            // CLICK and any unrecognised action value fall through to a plain attack.
            default -> attack(player);
        }
    }

    /** Quick attack; inside a combo window the chain advances, and an active
     *  swing only buffers a next swing instead of being cut. */
    public static void attack(class_3222 player) {
        if (!ready(player)) return;

        PackEngineItem item = (PackEngineItem) player.method_6047().method_7909();
        MeleeDefinition melee = item.getDefinition().melee();
        Combo combo = COMBOS.get(player.method_5667());

        if (ActionTracker.isPlaying(player)) {
            // Buffers only for the same item and only near the end; with endTick 100, a click at
            // tick 96 (4 left) queues, one at tick 90 is dropped.
            if (combo != null && combo.item == item && combo.endTick - player.method_37908().method_8510() <= BUFFER_TICKS)
                combo.queued = true;
            return;
        }

        swing(player, item, MeleeDefinition.stepName(nextStep(player, item, melee, combo)), 1f, true);
    }

    /** Where the chain is: next step, back to the start on timeout. */
    private static int nextStep(class_1657 player, PackEngineItem item, MeleeDefinition melee, Combo combo) {
        // A combo of fewer than two steps always restarts at step 0.
        if (combo == null || combo.item != item || melee.combo().size() < 2) return 0;

        long now = player.method_37908().method_8510();
        if (now > combo.endTick + melee.comboWindow()) return 0;
        // Wraps round; with three steps, step 2 leads back to 0. A charged swing stores step -1,
        // so the next chain starts at 0.
        return (combo.step + 1) % melee.combo().size();
    }

    /** Hold start: a charge-less melee swings immediately, otherwise it coils. */
    private static void startCharge(class_3222 player) {
        if (!ready(player)) return;

        class_1799 stack = player.method_6047();
        PackEngineItem item = (PackEngineItem) stack.method_7909();
        ItemDefinition definition = item.getDefinition();

        // With a clip already playing this defers to attack(), which may only buffer a swing.
        if (definition.melee().charge() == null || ActionTracker.isPlaying(player)) {
            attack(player);
            return;
        }

        // Stack identity and slot are captured so tick and release can tell when the player
        // switched away.
        CHARGING.put(player.method_5667(), new Charging(
                item, stack, player.method_31548().field_7545, player.method_37908().method_8510()));

        ExtraAnimation clip = definition.extraAnimation("attack_charge");
        if (clip != null) ActionTracker.start(player, class_1268.field_5808, item, clip);
    }

    /** Hold end: a short hold degrades to a plain swing, anything else charges. */
    private static void release(class_3222 player) {
        Charging charging = CHARGING.remove(player.method_5667());
        if (charging == null) return;
        // The entry is already removed, so switching away or dying drops the charge without any
        // swing.
        if (!stillHeld(player, charging)) return;

        // Stops the charge clip before the release swing starts its own.
        ActionTracker.cancel(player);

        MeleeDefinition melee = charging.item.getDefinition().melee();
        MeleeDefinition.Charge charge = melee.charge();
        int held = (int) (player.method_37908().method_8510() - charging.startTick);

        // attack() passes its charging check here because the entry was removed above.
        if (held < charge.minTicks()) {
            attack(player);
            return;
        }

        // Falls back to the default clip when the item defines no heavy one.
        String heavy = charging.item.getDefinition().extraAnimation("attack_heavy") != null
                ? "attack_heavy" : ATTACK;
        swing(player, charging.item, heavy, charge.multiplier(held), false);
    }

    /** Play a swing clip, open the hit window and reset the attack cooldown. */
    private static void swing(class_3222 player, PackEngineItem item, String name, float multiplier, boolean comboStep) {
        ExtraAnimation clip = item.getDefinition().extraAnimation(name);
        // Without the clip, nothing happens: no hit window, no cooldown reset, combo state
        // untouched.
        if (clip == null) return;

        MeleeDefinition melee = item.getDefinition().melee();
        // method_7261 is read here, before method_7350 runs below.
        Hitboxes.beginSwing(player, melee.maxTargets(), melee.durabilityPerHit(),
                multiplier, player.method_7261(0.5F));

        int ticks = ActionTracker.start(player, class_1268.field_5808, item, clip);
        player.method_7350();

        long now = player.method_37908().method_8510();
        Combo combo = COMBOS.computeIfAbsent(player.method_5667(), id -> new Combo());
        combo.item = item;
        // A name missing from the combo list also yields -1, so the chain restarts.
        combo.step = comboStep ? melee.combo().indexOf(name) : -1;
        combo.startTick = now;
        combo.endTick = now + ticks;
        combo.queued = false;
    }

    /** Per-tick housekeeping: charge releases/aborts and buffered swings. */
    public static void tick(class_3222 player) {
        Charging charging = CHARGING.get(player.method_5667());
        if (charging != null) {
            // Drops the charge and its clip silently, with no swing.
            if (!stillHeld(player, charging)) { // switched item or slot
                CHARGING.remove(player.method_5667());
                ActionTracker.cancel(player);
            } else if (player.method_37908().method_8510() - charging.startTick > CHARGE_TIMEOUT_TICKS) {
                release(player); // held too long
            }
        }

        Combo combo = COMBOS.get(player.method_5667());
        if (combo != null && combo.queued && !ActionTracker.isPlaying(player)) {
            // Cleared first; if attack() then fails its gate, the buffered swing is lost.
            combo.queued = false;
            attack(player);
        }
    }

    /**
     * Entries stay in both maps until this runs for the player.
     */
    public static void clear(UUID player) {
        COMBOS.remove(player);
        CHARGING.remove(player);
    }

    private static boolean stillHeld(class_1657 player, Charging charging) {
        // The stack is compared by reference, so an equal but different stack counts as a switch.
        return player.method_5805() && player.method_6047() == charging.stack
                && player.method_31548().field_7545 == charging.slot;
    }

    /** Common gate for starting work: alive, not spectating, holding a melee item,
     *  not using or charging, and off cooldown. */
    private static boolean ready(class_3222 player) {
        if (player.method_7325() || !player.method_5805()) return false;

        class_1799 stack = player.method_6047();
        if (!(stack.method_7909() instanceof PackEngineItem item) || item.getDefinition().melee() == null)
            return false;

        // This also ignores a second charge start while one is held.
        if (UseTracker.isUsing(player) || isCharging(player)) return false;

        return !player.method_7357().method_7904(item);
    }
}
