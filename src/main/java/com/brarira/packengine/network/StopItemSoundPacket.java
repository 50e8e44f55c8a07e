/*
 * Tells clients to stop an owner's item sounds: the owner id is sent as a varint and the group
 * mask as one byte, and both go to PackEngineSoundManager.stop.
 */
package com.brarira.packengine.network;

import com.brarira.packengine.client.sound.PackEngineSoundManager;

import net.minecraft.network.FriendlyByteBuf;

public record StopItemSoundPacket(int ownerId, int groupMask) {

    public static void encode(StopItemSoundPacket msg, FriendlyByteBuf buf) {
        buf.writeVarInt(msg.ownerId);
        // writeByte keeps only the low 8 bits of the mask, and readByte returns them signed.
        buf.writeByte(msg.groupMask);
    }

    public static StopItemSoundPacket decode(FriendlyByteBuf buf) {
        return new StopItemSoundPacket(buf.readVarInt(), buf.readByte());
    }

    public static void handle(StopItemSoundPacket msg) {
        PackEngineSoundManager.stop(msg.ownerId(), msg.groupMask());
    }
}
