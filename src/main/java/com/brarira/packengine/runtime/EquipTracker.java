/*
 * Watches each player's main hand every tick and plays unequip and equip transitions for
 * PackEngineItems. SELECTED holds what was in hand on the last tick, EQUIPPED what was last
 * activated, and TRANSITIONS a countdown while an outgoing unequip finishes. On a selection
 * change, tick cancels main-hand use, stops held sounds and fires the outgoing item's unequip. It
 * then activates the new item at once or after the unequip duration counts down. tick must run
 * once per game tick per player, and clear drops all three entries.
 */
package com.brarira.packengine.runtime;

import com.brarira.packengine.common.item.PackEngineItem;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class EquipTracker {
    private static final Map<UUID, HeldState> SELECTED = new HashMap<>();
    private static final Map<UUID, HeldState> EQUIPPED = new HashMap<>();
    private static final Map<UUID, Transition> TRANSITIONS = new HashMap<>();

    private EquipTracker() {}

    public static void tick(Player player) {
        UUID uuid = player.getUUID();
        ItemStack current = player.getMainHandItem();
        int currentSlot = player.getInventory().getSelectedSlot();
        HeldState previousSelection = SELECTED.get(uuid);
        // A missing entry, as on a player's first tick here, counts as a change, so whatever is in
        // hand gets activated.
        boolean selectionChanged = previousSelection == null || !previousSelection.matches(current, currentSlot);

        // Selecting another item always cancels in-progress use first, so the old animation layer clears
        // before equip/unequip sync packets are queued.
        if (selectionChanged) {
            UseTracker.cancel(player, InteractionHand.MAIN_HAND);
            // Also cut the outgoing item's held sounds on selection change, so a held loop can never
            // leak past a switch.
            if (heldPackEngineItem(previousSelection) || heldPackEngineItem(EQUIPPED.get(uuid))) {
                PackEngineSounds.stopHeld(player);
            }
            // Capture the new selection immediately so the next tick compares against it.
            SELECTED.put(uuid, HeldState.capture(current, currentSlot));

            // While a countdown is running, further switches only update SELECTED; the pending
            // activation later reads whatever is in hand at that point, so rapid switching fires
            // no extra unequips.
            Transition transition = TRANSITIONS.get(uuid);
            if (transition == null) {
                // The EQUIPPED entry is removed whatever happens; a returned 0 activates the new
                // item in this same tick.
                int holdoffTicks = fireUnequip(player, EQUIPPED.remove(uuid));
                if (holdoffTicks > 0) {
                    TRANSITIONS.put(uuid, new Transition(holdoffTicks));
                } else {
                    activateCurrent(player, uuid);
                }
            }
        } else {
            // Same stack object and slot: only the snapshot damage is kept current, so an unequip
            // uses the damage as of the switch.
            refreshDamage(SELECTED.get(uuid), current);
            refreshDamage(EQUIPPED.get(uuid), current);
        }

        // Checked after the selection logic, so a countdown created this tick is decremented at
        // once. With a duration of 10, activation happens on the tenth call, counting the switch
        // tick; with 1, it happens in the switch tick itself.
        Transition transition = TRANSITIONS.get(uuid);
        if (transition != null && transition.tick()) {
            TRANSITIONS.remove(uuid);
            // The unequip hold-off elapsed, so the old item is fully down: cut its unequip sound now it
            // no longer blocks activation (which may queue this item's equip sound in the same tick).
            PackEngineSounds.stop(player, SoundGroup.UNEQUIP);
            activateCurrent(player, uuid);
        }
    }

    private static boolean heldPackEngineItem(HeldState state) {
        return state != null && state.snapshot.getItem() instanceof PackEngineItem;
    }

    /**
     * Returns the hold-off in ticks. It is 0 when nothing or a non-PackEngineItem left the hand,
     * or when the item yields no unequip trigger; otherwise it is the definition's unequip
     * duration for the snapshot's damage.
     */
    private static int fireUnequip(Player player, HeldState outgoing) {
        if (outgoing != null && outgoing.snapshot.getItem() instanceof PackEngineItem item) {
            // Reads the copied snapshot rather than the live reference, so the values are those
            // last seen in hand.
            String trigger = item.unequipTriggerKey(outgoing.snapshot);
            if (trigger == null) return 0;
            int damage = outgoing.snapshot.getDamageValue();
            int duration = item.getDefinition().unequipDurationFor(damage);
            // trigger also reaches the holder's own client, unlike the equip path below.
            ItemAnimationSync.trigger(player, item, trigger);
            PackEngineSounds.play(player, item.getDefinition().sound("unequip"), SoundGroup.UNEQUIP);
            LifecycleEventTracker.start(player, outgoing.snapshot,
                    item.getDefinition().unequipAnimationFor(damage), duration,
                    item.getDefinition().unequipEvents(), SoundGroup.UNEQUIP);
            return duration;
        }
        return 0;
    }

    /**
     * Records the current hand as EQUIPPED even when it is empty or not an engine item, so later
     * switches can compare. Only a PackEngineItem with an equip trigger gets animation, sound and
     * lifecycle events.
     */
    private static void activateCurrent(Player player, UUID uuid) {
        ItemStack current = player.getMainHandItem();
        HeldState active = HeldState.capture(current, player.getInventory().getSelectedSlot());
        EQUIPPED.put(uuid, active);
        if (current.getItem() instanceof PackEngineItem item) {
            String trigger = item.equipTriggerKey(current);
            if (trigger == null) return;
            // Sent to other clients only; per triggerForOthers' doc, the holder starts this
            // animation locally.
            ItemAnimationSync.triggerForOthers(player, item, trigger);
            PackEngineSounds.play(player, item.getDefinition().sound("equip"), SoundGroup.EQUIP);
            LifecycleEventTracker.start(player, current,
                    item.getDefinition().equipAnimationFor(current.getDamageValue()),
                    item.getDefinition().equipDurationFor(current.getDamageValue()),
                    item.getDefinition().equipEvents(), SoundGroup.EQUIP);
        }
    }

    /**
     * Refreshes only when the live stack is the very object captured and its damage differs;
     * copying keeps the snapshot independent of later changes.
     */
    private static void refreshDamage(HeldState state, ItemStack current) {
        if (state != null && state.reference == current
                && state.snapshot.getDamageValue() != current.getDamageValue()) {
            state.snapshot = current.copy();
        }
    }

    public static void clear(UUID uuid) {
        SELECTED.remove(uuid);
        EQUIPPED.remove(uuid);
        TRANSITIONS.remove(uuid);
    }

    /**
     * reference is compared by identity; snapshot is a copy that supplies the item type, emptiness
     * and damage.
     */
    private static final class HeldState {
        final ItemStack reference;
        final int slot;
        ItemStack snapshot;

        private HeldState(ItemStack reference, int slot) {
            this.reference = reference;
            this.slot = slot;
            this.snapshot = reference.copy();
        }

        static HeldState capture(ItemStack stack, int slot) {
            return new HeldState(stack, slot);
        }

        /**
         * Only the same stack object in the same slot, with unchanged item type and emptiness,
         * matches. An item changed in place or a stack emptied in place counts as a new selection.
         */
        boolean matches(ItemStack stack, int selectedSlot) {
            return reference == stack
                    && slot == selectedSlot
                    && snapshot.getItem() == stack.getItem()
                    && snapshot.isEmpty() == stack.isEmpty();
        }
    }

    /**
     * Countdown; tick() decrements first and reports true once the remainder reaches zero or
     * below.
     */
    private static final class Transition {
        int remainingTicks;

        Transition(int remainingTicks) {
            this.remainingTicks = remainingTicks;
        }

        boolean tick() {
            return --remainingTicks <= 0;
        }
    }
}
