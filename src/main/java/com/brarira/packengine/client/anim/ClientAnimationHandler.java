/*
 * Looks up the packet's item in the item registry and, for pack items only, stops or fires the
 * named trigger on that holder's animation entry.
 */
package com.brarira.packengine.client.anim;

import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.network.AnimationPacket;

import net.minecraft.core.registries.BuiltInRegistries;

/**
 * Applies an {@link AnimationPacket} to the holder's item animation.
 */
public final class ClientAnimationHandler {

    private ClientAnimationHandler() {}

    public static void handle(AnimationPacket msg) {
        if (!(BuiltInRegistries.ITEM.getValue(msg.item()) instanceof PackEngineItem item)) return;

        // Stopping never creates an entry, while triggering creates one if it is absent.
        if (msg.stop()) ItemAnimations.stop(msg.holderId(), item, msg.trigger());
        else ItemAnimations.trigger(msg.holderId(), item, msg.trigger());
    }
}
