// Stand-in for Fabric API's net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents: run when a server
// player is replaced by a new instance (respawn, return from the End).
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;

public final class ServerPlayerEvents {
    /** The new player copies from the old one. */
    public static final Event<CopyFrom> COPY_FROM = new Event<>(listeners -> (oldPlayer, newPlayer, alive) ->
            listeners.forEach(listener -> listener.copyFromPlayer(oldPlayer, newPlayer, alive)));
    /** The new player has respawned. */
    public static final Event<AfterRespawn> AFTER_RESPAWN = new Event<>(listeners -> (oldPlayer, newPlayer, alive) ->
            listeners.forEach(listener -> listener.afterRespawn(oldPlayer, newPlayer, alive)));

    private ServerPlayerEvents() {
    }

    @FunctionalInterface
    public interface CopyFrom {
        void copyFromPlayer(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive);
    }

    @FunctionalInterface
    public interface AfterRespawn {
        void afterRespawn(ServerPlayer oldPlayer, ServerPlayer newPlayer, boolean alive);
    }
}
