// Stand-in for NeoForge's net.neoforged.neoforge.network.PacketDistributor. It does the host's work: each
// payload is encoded with the codec registered for its id into a FriendlyByteBuf, decoded back, and the
// decoded payload is handed to the registered handler for every target player. Deliveries are recorded.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.List;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    /** One payload handed to one player. */
    public record Delivery(Identifier payloadId, ServerPlayer player) {
    }

    private static final List<Delivery> DELIVERIES = new ArrayList<>();

    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        deliver(player, payload);
    }

    /** Sends to every other server player in the entity's level. */
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload) {
        for (ServerPlayer player : trackers(entity)) deliver(player, payload);
    }

    /** Like sendToPlayersTrackingEntity, plus the entity itself when it is a server player. */
    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload) {
        List<ServerPlayer> targets = trackers(entity);
        if (entity instanceof ServerPlayer self) targets.add(0, self);
        for (ServerPlayer player : targets) deliver(player, payload);
    }

    /** Host side: every delivery so far, in order. */
    public static synchronized List<Delivery> deliveries() {
        return List.copyOf(DELIVERIES);
    }

    /** Host side: forgets the recorded deliveries. */
    public static synchronized void clearDeliveries() {
        DELIVERIES.clear();
    }

    private static List<ServerPlayer> trackers(Entity entity) {
        List<ServerPlayer> out = new ArrayList<>();
        // Takes every player in the level, not only those tracking the entity as in NeoForge.
        for (Player player : entity.level().players()) {
            if (player != entity && player instanceof ServerPlayer serverPlayer) out.add(serverPlayer);
        }
        return out;
    }

    private static void deliver(ServerPlayer player, CustomPacketPayload payload) {
        Identifier id = payload.type().id();
        NetworkRegistry.PayloadRegistration<?> registration = NetworkRegistry.getRegistration(id);
        if (registration == null) {
            throw new IllegalStateException("No payload registered for " + id);
        }
        deliver(registration, player, payload);
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(
            NetworkRegistry.PayloadRegistration<T> registration, ServerPlayer player, CustomPacketPayload payload) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        registration.codec().encode(buf, (T) payload);
        T decoded = registration.codec().decode(buf);
        synchronized (PacketDistributor.class) {
            DELIVERIES.add(new Delivery(registration.type().id(), player));
        }
        // Runs the handler at once on the calling thread with the target server player as context;
        // NeoForge sends over the connection and the client handles it later with its own player.
        registration.handler().handle(decoded, () -> player);
    }
}
