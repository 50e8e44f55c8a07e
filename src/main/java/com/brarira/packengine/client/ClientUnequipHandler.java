package com.brarira.packengine.client;

import com.brarira.packengine.client.anim.ItemAnimations;
import com.brarira.packengine.common.item.PackEngineItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Displays the item's unequip animation when it gets unequipped on the client.
 */
public final class ClientUnequipHandler {

    /**
     * Compensation bounds in ticks. The fallback applies when the ping can't be looked up.
     */
    private static final int MIN_PING_COMPENSATION_TICKS = 2;
    private static final int MAX_PING_COMPENSATION_TICKS = 30;
    private static final int FALLBACK_PING_COMPENSATION_TICKS = 6;

    private static ItemStack phantomStack = ItemStack.EMPTY;
    private static int remainingTicks = 0;
    private static ItemStack lastStack = ItemStack.EMPTY;
    private static int lastSlot = -1;

    /** True for the single tick a phantom just expired, so the draw can wait a tick. */
    private static boolean phantomExpiredThisTick = false;

    private ClientUnequipHandler() {}

    /** Stack holding the unequipping item, or EMPTY. */
    public static ItemStack getPhantomStack() {
        return remainingTicks > 0 ? phantomStack : ItemStack.EMPTY;
    }

    /** True during the one tick a phantom finishes. */
    public static boolean phantomJustExpired() {
        return phantomExpiredThisTick;
    }

    public static void update(Player player, ItemStack current) {
        // Cleared on every call so phantomJustExpired holds for a single update only.
        phantomExpiredThisTick = false;

        // A null player gives slot -1, the same value reset leaves.
        int currentSlot = player == null ? -1 : player.getInventory().getSelectedSlot();
        // Only the slot, the item type and emptiness count as a change. Damage changes are handled
        // by the else branch.
        boolean selectionChanged = currentSlot != lastSlot
                || current.getItem() != lastStack.getItem()
                || current.isEmpty() != lastStack.isEmpty();

        if (selectionChanged) {
            // Only start a phantom unequip if the previous item has a wired unequip animation
            boolean startedUnequip = remainingTicks <= 0
                    && !lastStack.isEmpty()
                    && lastStack.getItem() instanceof PackEngineItem item
                    && !item.getDefinition().unequipAnimation().isBlank();

            if (startedUnequip) {
                PackEngineItem prev = (PackEngineItem) lastStack.getItem();
                // A copy, so later changes to the held stack don't alter the phantom.
                phantomStack = lastStack.copy();
                // The outgoing stack's damage value picks the duration.
                int naturalDuration = prev.getDefinition().unequipDurationFor(lastStack.getDamageValue());
                // With a 10 tick animation and 120 ms ping this is 10 + 4 = 14. The decrement
                // below runs in this same call.
                remainingTicks = naturalDuration + pingCompensationTicks(player);
            }
            // Copied so in-place changes to the held stack still show up as differences next call.
            lastStack = current.isEmpty() ? ItemStack.EMPTY : current.copy();
            lastSlot = currentSlot;

            // No unequip running, so the new item's equip trigger plays right away
            if (!startedUnequip && remainingTicks <= 0) {
                // If an earlier phantom is still running, the new item's equip waits for the
                // expiry below.
                triggerLocalEquip(player, current);
            }
        } else if (!current.isEmpty()
                && current.getDamageValue() != lastStack.getDamageValue()) {
            // Track durability changes of the held stack
            lastStack = current.copy();
        }

        // A change while a phantom runs doesn't restart it. The expiry equips whatever is held at
        // that point.
        if (remainingTicks > 0) {
            remainingTicks--;
            if (remainingTicks == 0) {
                phantomStack = ItemStack.EMPTY;
                phantomExpiredThisTick = true;
                // Phantom expired, now play the new item's draw animation
                triggerLocalEquip(player, current);
            }
        }
    }

    private static void triggerLocalEquip(Player player, ItemStack stack) {
        // No-op for a null player, a non-pack item or a null trigger key.
        if (player == null || !(stack.getItem() instanceof PackEngineItem item)) return;
        String trigger = item.equipTriggerKey(stack);
        if (trigger != null) ItemAnimations.trigger(player.getId(), item, trigger);
    }

    /**
     * How many extra ticks to wait before the new item's animation plays.
     * Value based on [1+ping/50] so dependent on ping.
     *
     * @param player local player, to find their ping in the tab list
     * @return extra ticks, 0 in singleplayer, or a fallback if ping can't be looked up
     */
    private static int pingCompensationTicks(Player player) {
        if (player == null) return FALLBACK_PING_COMPENSATION_TICKS;

        Minecraft mc = Minecraft.getInstance();
        // Make sure we aren't in singleplayer
        if (mc.hasSingleplayerServer()) return 0;

        ClientPacketListener connection = mc.getConnection();
        if (connection == null) return FALLBACK_PING_COMPENSATION_TICKS;

        PlayerInfo info = connection.getPlayerInfo(player.getUUID());
        if (info == null) return FALLBACK_PING_COMPENSATION_TICKS;

        int pingMs = info.getLatency();
        if (pingMs <= 0) return MIN_PING_COMPENSATION_TICKS; // No latency known yet

        // round up to whole ticks
        int ticks = Mth.ceil(pingMs / 50.0f) + 1;

        // 120 ms gives ceil(2.4) + 1 = 4 ticks. 2000 ms gives 41, clamped to 30.
        return Mth.clamp(ticks, MIN_PING_COMPENSATION_TICKS, MAX_PING_COMPENSATION_TICKS);
    }

    /**
     * Resets all tracked state.
     */
    public static void reset() {
        phantomStack = ItemStack.EMPTY;
        remainingTicks = 0;
        lastStack = ItemStack.EMPTY;
        lastSlot = -1;
        phantomExpiredThisTick = false;
    }
}
