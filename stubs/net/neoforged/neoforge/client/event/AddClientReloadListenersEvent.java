// Stand-in for NeoForge's net.neoforged.neoforge.client.event.AddClientReloadListenersEvent: posted on the mod
// bus; keeps the client resource reload listeners added, by id, so the host can read them back.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class AddClientReloadListenersEvent extends Event implements IModBusEvent {
    private final Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();

    public AddClientReloadListenersEvent() {
    }

    public void addListener(Identifier id, PreparableReloadListener listener) {
        listeners.put(id, listener);
    }

    /** Host side: the listeners added, in order. */
    public Map<Identifier, PreparableReloadListener> getListeners() {
        return new LinkedHashMap<>(listeners);
    }
}
