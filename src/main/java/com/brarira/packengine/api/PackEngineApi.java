package com.brarira.packengine.api;

import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.pack.definition.ExtraAnimation;
import com.brarira.packengine.pack.definition.ItemDefinition;
import com.brarira.packengine.runtime.ActionTracker;
import com.brarira.packengine.runtime.UseTracker;

import java.util.Collections;
import java.util.Locale;
import java.util.Set;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Public PackEngine API for addons: looks up pack item definitions and their extra animations, and plays or
 * cancels those animations on players.
 */
public final class PackEngineApi {

    private PackEngineApi() {
    }

    /** True if the stack is a registered PackEngine pack item. */
    public static boolean isPackEngineItem(ItemStack stack) {
        // A null stack is not a pack item.
        return stack != null && stack.getItem() instanceof PackEngineItem;
    }

    /** The pack definition behind the stack, or {@code null} when it is not a pack item. */
    @Nullable
    public static ItemDefinition definitionOf(ItemStack stack) {
        return stack != null && stack.getItem() instanceof PackEngineItem item ? item.getDefinition() : null;
    }

    /** The extra animation names declared by the stack's pack item; empty when it is not a pack item. */
    public static Set<String> animationNames(ItemStack stack) {
        ItemDefinition definition = definitionOf(stack);
        // This is a read-only view of the definition's key set, not a copy.
        return definition == null ? Set.of() : Collections.unmodifiableSet(definition.extraAnimations().keySet());
    }

    /** True when the stack's pack item declares an extra animation with the given name. */
    public static boolean hasAnimation(ItemStack stack, String name) {
        ItemDefinition definition = definitionOf(stack);
        return definition != null && definition.extraAnimation(name) != null;
    }

    /** True while the player is using an item or playing an action animation. */
    public static boolean isBusy(Player player) {
        return player != null && (UseTracker.isUsing(player)
                || ActionTracker.isPlaying(player));
    }

    /** The name of the animation the action tracker reports for the player, or {@code null}. */
    @Nullable
    public static String playingAnimation(Player player) {
        return player == null ? null : ActionTracker.playingName(player);
    }

    /** Plays the named extra animation of the main-hand pack item; see {@link #playAnimation(Player, InteractionHand, String)}. */
    public static int playAnimation(Player player, String name) {
        return playAnimation(player, InteractionHand.MAIN_HAND, name);
    }

    /**
     * Plays the named extra animation of the pack item in the given hand. Server-side only; returns the value from
     * the action tracker, or -1 on the client, when the item or name is unknown, or while the player is using an item.
     */
    public static int playAnimation(Player player, InteractionHand hand, String name) {
        // Client calls return -1 before any lookup happens.
        if (player == null || hand == null || name == null || player.level().isClientSide()) {
            return -1;
        }
        ItemStack itemStack = player.getItemInHand(hand);
        if (!(itemStack.getItem() instanceof PackEngineItem item)) {
            return -1;
        }
        // An unknown name is checked before the use state, and both return the same -1, so callers
        // cannot tell them apart.
        ExtraAnimation extra = item.getDefinition().extraAnimation(name);
        if (extra == null) {
            return -1; // unknown name
        }
        if (UseTracker.isUsing(player)) {
            return -1; // a use animation is in progress
        }
        return ActionTracker.start(player, hand, item, extra);
    }

    /** Cancels the player's playing action animation. Server-side only. */
    public static void cancelAnimation(Player player) {
        if (player != null && !player.level().isClientSide()) {
            ActionTracker.cancel(player);
        }
    }

    /** Lower-cases a name so it matches normalized keys; {@code null} becomes an empty string. */
    public static String normalizeName(String name) {
        // Locale.ROOT keeps lower-casing the same on every system locale; a Turkish locale, for
        // example, would change how 'I' is lower-cased.
        return name == null ? "" : name.toLowerCase(Locale.ROOT);
    }
}
