package com.brarira.packengine.fabric;

import com.brarira.packengine.network.PackEnginePayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Fabric transport for {@link PackEnginePayload}: registers every payload kind
 * with the Fabric networking API and routes packets to tracking players
 * via Fabric's player lookup.
 */
public final class FabricNetwork {

    private FabricNetwork() {}

    /** Registers every clientbound payload type with Fabric API. */
    static void registerTypes() {
        for (PackEnginePayload.Kind<?> kind : PackEnginePayload.KINDS) {
            registerType(kind);
        }
    }

    /**
     * Binds the wildcard to T so the kind's type and codec agree in one register call.
     */
    private static <T> void registerType(PackEnginePayload.Kind<T> kind) {
        PayloadTypeRegistry.clientboundPlay().register(kind.type(), kind.codec());
    }

    /** Client half: receiver for clientbound payloads. */
    static void registerClient() {
        for (PackEnginePayload.Kind<?> kind : PackEnginePayload.KINDS) {
            registerClient(kind);
        }
    }

    /**
     * Binds the wildcard to T so the received payload has the type its kind's handler expects.
     */
    private static <T> void registerClient(PackEnginePayload.Kind<T> kind) {
        ClientPlayNetworking.registerGlobalReceiver(kind.type(),
                (payload, context) -> kind.handle(payload));
    }

    /**
     * Each message is wrapped into its payload kind before Fabric builds the packet.
     */
    private static Packet<?> packet(Object message) {
        return ServerPlayNetworking.createClientboundPacket(PackEnginePayload.wrap(message));
    }

    /**
     * Sends the payload to every player tracking {@code entity}, and the entity
     * itself if it is a player.
     */
    static void sendToTrackingAndSelf(Entity entity, Object message) {
        // Built once and the same packet is sent to every recipient.
        Packet<?> packet = packet(message);
        for (ServerPlayer player : PlayerLookup.tracking(entity)) {
            // Skips the entity itself, so a player tracked by the lookup isn't sent the packet
            // twice; it gets its copy below.
            if (player != entity) {
                player.connection.send(packet);
            }
        }
        // Non-player entities get no extra send.
        if (entity instanceof ServerPlayer self) {
            self.connection.send(packet);
        }
    }

    /** Sends the payload only to players tracking {@code entity}. */
    static void sendToTracking(Entity entity, Object message) {
        Packet<?> packet = packet(message);
        for (ServerPlayer player : PlayerLookup.tracking(entity)) {
            // Even when the entity is a player, it never receives its own update here.
            if (player != entity) {
                player.connection.send(packet);
            }
        }
    }

    /** Sends the payload to a single player. */
    static void sendToPlayer(ServerPlayer player, Object message) {
        player.connection.send(packet(message));
    }
}
