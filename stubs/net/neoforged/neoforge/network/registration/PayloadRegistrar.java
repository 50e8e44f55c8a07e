// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.PayloadRegistrar: stores each payload
// registration in NetworkRegistry, where PacketDistributor finds it.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    /** Registers a server-to-client payload: its codec and the handler the client runs. */
    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(
            CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        NetworkRegistry.register(new NetworkRegistry.PayloadRegistration<>(
                type, codec, handler, version));
        return this;
    }
}
