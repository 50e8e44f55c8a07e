// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking: wraps a payload
// into the packet a player's connection sends.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientCommonPacketListener;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    /** The payload's type must be registered in {@link PayloadTypeRegistry#clientboundPlay()}. */
    public static Packet<ClientCommonPacketListener> createClientboundPacket(CustomPacketPayload payload) {
        if (PayloadTypeRegistry.clientboundPlay().codec(payload.type().id()) == null) {
            throw new IllegalArgumentException("Payload type " + payload.type().id() + " is not registered");
        }
        return new ClientboundCustomPayloadPacket(payload);
    }
}
