// Stand-in for Fabric API's net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking: the
// client's receiver for each play payload type. A packet arriving at the client (handed over by the host
// as its connection would carry it) is encoded and decoded through the codec registered in
// PayloadTypeRegistry, then the decoded payload goes to the receiver registered for its type.
package net.fabricmc.fabric.api.client.networking.v1;

import io.netty.buffer.Unpooled;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nullable;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class ClientPlayNetworking {
    private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();

    private ClientPlayNetworking() {
    }

    /** False, and nothing changes, when the type already has a receiver. */
    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type,
                                                                               PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type.id(), handler) == null;
    }

    public static Set<Identifier> getGlobalReceivers() {
        return Set.copyOf(RECEIVERS.keySet());
    }

    /**
     * Host side: a packet reaching the client. A custom payload of a registered type with a receiver
     * goes through its codec to the receiver; anything else is dropped. Returns the decoded payload,
     * or null when dropped.
     */
    public static @Nullable CustomPacketPayload receive(Packet<?> packet) {
        if (!(packet instanceof ClientboundCustomPayloadPacket custom)) return null;
        Identifier id = custom.payload().type().id();
        StreamCodec<? super RegistryFriendlyByteBuf, ?> codec = PayloadTypeRegistry.clientboundPlay().codec(id);
        PlayPayloadHandler<?> handler = RECEIVERS.get(id);
        if (codec == null || handler == null) return null;
        return deliver(codec, handler, custom.payload());
    }

    /**
     * The receiver runs at once on the thread that calls receive; Fabric API runs play payload
     * handlers on the client thread.
     */
    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T deliver(StreamCodec<? super RegistryFriendlyByteBuf, ?> codec,
                                                             PlayPayloadHandler<?> handler, CustomPacketPayload payload) {
        StreamCodec<? super RegistryFriendlyByteBuf, T> typed = (StreamCodec<? super RegistryFriendlyByteBuf, T>) codec;
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(),
                RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY));
        typed.encode(buf, (T) payload);
        T decoded = typed.decode(buf);
        ((PlayPayloadHandler<T>) handler).receive(decoded, new Context() {
        });
        return decoded;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        /**
         * Context has no members here, whereas Fabric API's Context gives client(), player() and
         * responseSender().
         */
        void receive(T payload, Context context);
    }

    /** What the client knows of the payload's arrival. */
    public interface Context {
    }
}
