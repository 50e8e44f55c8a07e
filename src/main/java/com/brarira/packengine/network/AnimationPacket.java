/*
 * Carries one animation trigger to clients for a holder entity and item, with a stop flag, and
 * hands the decoded packet to ClientAnimationHandler.
 */
package com.brarira.packengine.network;

import com.brarira.packengine.client.anim.ClientAnimationHandler;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

public record AnimationPacket(int holderId, Identifier item, String trigger, boolean stop) {

    public static void encode(AnimationPacket msg, FriendlyByteBuf buf) {
        buf.writeVarInt(msg.holderId);
        buf.writeIdentifier(msg.item);
        buf.writeUtf(msg.trigger);
        buf.writeBoolean(msg.stop);
    }

    /**
     * Fields are read in the same order encode writes them: varint holder id, identifier, UTF
     * string, then boolean.
     */
    public static AnimationPacket decode(FriendlyByteBuf buf) {
        return new AnimationPacket(buf.readVarInt(), buf.readIdentifier(), buf.readUtf(), buf.readBoolean());
    }

    public static void handle(AnimationPacket msg) {
        ClientAnimationHandler.handle(msg);
    }
}
