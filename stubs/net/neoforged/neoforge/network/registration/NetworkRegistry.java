// Stand-in for NeoForge's net.neoforged.neoforge.network.registration.NetworkRegistry: the payload
// registrations made through PayloadRegistrar (all server-to-client), by payload id.
package net.neoforged.neoforge.network.registration;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    public record PayloadRegistration<T extends CustomPacketPayload>(
            CustomPacketPayload.Type<T> type, StreamCodec<? super FriendlyByteBuf, T> codec,
            IPayloadHandler<T> handler, String version) {
    }

    private static final Map<Identifier, PayloadRegistration<?>> REGISTRATIONS = new LinkedHashMap<>();

    private NetworkRegistry() {
    }

    // A later registration of the same id replaces the earlier one.
    static synchronized void register(PayloadRegistration<?> registration) {
        REGISTRATIONS.put(registration.type().id(), registration);
    }

    public static synchronized @Nullable PayloadRegistration<?> getRegistration(Identifier id) {
        return REGISTRATIONS.get(id);
    }

    /** Host side: every registration, in registration order. */
    public static synchronized List<PayloadRegistration<?>> registrations() {
        return List.copyOf(REGISTRATIONS.values());
    }
}
