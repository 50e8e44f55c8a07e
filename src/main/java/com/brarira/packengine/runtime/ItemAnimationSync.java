/*
 * Routes item animation triggers and stops for an entity. On the client side it calls the local
 * ItemAnimations directly; on the server it sends an AnimationPacket naming the entity id, the
 * item's registry key, the trigger and a stop flag. trigger and stop also reach the holder's own
 * client. triggerForOthers skips the holder and does nothing when called client-side.
 */
package com.brarira.packengine.runtime;

import com.brarira.packengine.client.anim.ItemAnimations;
import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.network.AnimationPacket;
import com.brarira.packengine.network.PackEngineNetwork;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.Entity;

public final class ItemAnimationSync {
    private ItemAnimationSync() {
    }

    public static void trigger(Entity holder, PackEngineItem item, String trigger) {
        if (holder.level().isClientSide()) {
            ClientBridge.trigger(holder.getId(), item, trigger);
            return;
        }
        PackEngineNetwork.sendToTrackingAndSelf(holder, packet(holder, item, trigger, false));
    }

    /** Start an entity animation on clients tracking {@code holder}, without sending it to the
     * holder itself. Use this when the player has already started the same animation locally. */
    public static void triggerForOthers(Entity holder, PackEngineItem item, String trigger) {
        if (holder.level().isClientSide()) return;
        PackEngineNetwork.sendToTracking(holder, packet(holder, item, trigger, false));
    }

    public static void stop(Entity holder, PackEngineItem item, String trigger) {
        if (holder.level().isClientSide()) {
            ClientBridge.stop(holder.getId(), item, trigger);
            return;
        }
        PackEngineNetwork.sendToTrackingAndSelf(holder, packet(holder, item, trigger, true));
    }

    /**
     * One packet type serves both starting and stopping; the stop flag tells them apart, and the
     * holder travels as its numeric entity id.
     */
    private static AnimationPacket packet(Entity holder, PackEngineItem item, String trigger, boolean stop) {
        return new AnimationPacket(holder.getId(), BuiltInRegistries.ITEM.getKey(item), trigger, stop);
    }

    /**
     * ItemAnimations is reached only through this nested class, whose methods are called only on
     * the client-side branches above.
     */
    private static final class ClientBridge {
        static void trigger(int holder, PackEngineItem item, String trigger) {
            ItemAnimations.trigger(holder, item, trigger);
        }

        static void stop(int holder, PackEngineItem item, String trigger) {
            ItemAnimations.stop(holder, item, trigger);
        }
    }

}
