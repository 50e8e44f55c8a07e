/*
 * Server-side control of a player's item sounds. play sends a PlayItemSoundPacket with owner,
 * source entity id and position, volume, pitch and group. stop sends a StopItemSoundPacket with a
 * bitmask of groups. Both go to the player and to clients tracking it, and calls made client-side
 * do nothing.
 */
package com.brarira.packengine.runtime;

import com.brarira.packengine.network.PackEngineNetwork;
import com.brarira.packengine.network.PlayItemSoundPacket;
import com.brarira.packengine.network.StopItemSoundPacket;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

/**
 * Starts and stops engine-managed item and animation sounds for a player.
 */
public final class PackEngineSounds {
    private static final float DEFAULT_VOLUME = 1.0F;
    private static final float DEFAULT_PITCH = 1.0F;

    private PackEngineSounds() {
    }

    public static void play(Player player, Identifier location, SoundGroup group) {
        play(player, player, location, DEFAULT_VOLUME, DEFAULT_PITCH, group);
    }

    /** Plays from {@code boundTo}'s position, or from the owner's when {@code boundTo} is null. */
    public static void play(Player owner, Entity boundTo, Identifier location, float volume, float pitch,
                            SoundGroup group) {
        // A null player or null sound location silently plays nothing, so callers can pass an
        // unset definition sound.
        if (owner == null || location == null) return;
        if (owner.level().isClientSide()) return;
        // The source's coordinates are captured when the packet is built, alongside its entity id.
        Entity source = boundTo == null ? owner : boundTo;
        PackEngineNetwork.sendToTrackingAndSelf(owner, new PlayItemSoundPacket(owner.getId(),
                source.getId(), source.getX(), source.getY(), source.getZ(), location, volume, pitch, group));
    }

    /** Stops the player's sounds in the given groups. */
    public static void stop(Player player, SoundGroup... groups) {
        // SoundGroup.mask sets bit ordinal() per group, so ACTION alone gives 1 << 3 = 8; passing
        // no groups gives 0 and sends nothing.
        stop(player, SoundGroup.mask(groups));
    }

    public static void stopHeld(Player player) {
        stop(player, SoundGroup.HELD_MASK);
    }

    public static void stopAll(Player player) {
        stop(player, SoundGroup.ALL_MASK);
    }

    private static void stop(Player player, int groupMask) {
        // An empty mask is dropped here, before any packet is built.
        if (player == null || groupMask == 0) return;
        if (player.level().isClientSide()) return;
        PackEngineNetwork.sendToTrackingAndSelf(player, new StopItemSoundPacket(player.getId(), groupMask));
    }
}
