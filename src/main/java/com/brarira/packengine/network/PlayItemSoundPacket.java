/*
 * Network message asking the client to play an item sound at a position. encode and decode write
 * and read the fields in one fixed order, and handle passes the decoded message to
 * PackEngineSoundManager.
 */
package com.brarira.packengine.network;

import com.brarira.packengine.client.sound.PackEngineSoundManager;
import com.brarira.packengine.runtime.SoundGroup;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

public record PlayItemSoundPacket(int ownerId, int boundId, double x, double y, double z,
                                  Identifier sound, float volume, float pitch, SoundGroup group) {

    public static void encode(PlayItemSoundPacket msg, FriendlyByteBuf buf) {
        // Ids travel as VarInts, so small non-negative ids take fewer bytes than a plain int.
        buf.writeVarInt(msg.ownerId);
        buf.writeVarInt(msg.boundId);
        buf.writeDouble(msg.x);
        buf.writeDouble(msg.y);
        buf.writeDouble(msg.z);
        buf.writeIdentifier(msg.sound);
        buf.writeFloat(msg.volume);
        buf.writeFloat(msg.pitch);
        // The group travels as its ordinal; byId reads an unknown id back as USE.
        buf.writeByte(msg.group.ordinal());
    }

    public static PlayItemSoundPacket decode(FriendlyByteBuf buf) {
        // Arguments are read in exactly the order encode writes them, and Java evaluates them left
        // to right, so reordering fields in either method breaks the format.
        return new PlayItemSoundPacket(buf.readVarInt(), buf.readVarInt(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readIdentifier(), buf.readFloat(), buf.readFloat(), SoundGroup.byId(buf.readByte()));
    }

    public static void handle(PlayItemSoundPacket msg) {
        PackEngineSoundManager.play(msg);
    }
}
