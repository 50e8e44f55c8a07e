// Stand-in for NeoForge's net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent: client connection
// events posted on NeoForge.EVENT_BUS. PackEngine only listens to LoggingOut.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientPlayerNetworkEvent extends Event {
    protected ClientPlayerNetworkEvent() {
    }

    /** Posted when the client leaves a world or server. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
        /**
         * Carries no player or connection, unlike NeoForge's.
         */
        public LoggingOut() {
        }
    }
}
