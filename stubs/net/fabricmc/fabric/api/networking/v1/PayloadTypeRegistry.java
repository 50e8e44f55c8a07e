// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry: the codec of each
// server-to-client play payload type, by payload id. The connection encodes and decodes with it.
package net.fabricmc.fabric.api.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

public final class PayloadTypeRegistry {
    private static final PayloadTypeRegistry CLIENTBOUND_PLAY = new PayloadTypeRegistry();

    private final Map<Identifier, StreamCodec<? super RegistryFriendlyByteBuf, ?>> codecs = new LinkedHashMap<>();

    private PayloadTypeRegistry() {
    }

    /**
     * Only clientbound play exists here; Fabric API also has serverbound and configuration
     * registries.
     */
    public static PayloadTypeRegistry clientboundPlay() {
        return CLIENTBOUND_PLAY;
    }

    /** A type can be registered once. */
    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
                                                          StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
        // register returns nothing here, while Fabric API's returns the type paired with its
        // codec.
        if (codecs.putIfAbsent(type.id(), codec) != null) {
            throw new IllegalArgumentException("Payload type " + type.id() + " is already registered");
        }
    }

    /** Host side: the codec registered for a payload id, or null. */
    public @Nullable StreamCodec<? super RegistryFriendlyByteBuf, ?> codec(Identifier id) {
        return codecs.get(id);
    }

    /** Host side: the registered payload ids, in registration order. */
    public Iterable<Identifier> ids() {
        return codecs.keySet();
    }
}
