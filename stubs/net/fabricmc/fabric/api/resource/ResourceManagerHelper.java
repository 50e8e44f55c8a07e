// Stand-in for Fabric API's net.fabricmc.fabric.api.resource.ResourceManagerHelper: the reload listeners
// mods add for one pack type; the game adds them to that type's resource manager.
package net.fabricmc.fabric.api.resource;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

public final class ResourceManagerHelper {
    private static final Map<PackType, ResourceManagerHelper> HELPERS = new EnumMap<>(PackType.class);

    private final Map<Identifier, SimpleSynchronousResourceReloadListener> listeners = new LinkedHashMap<>();

    private ResourceManagerHelper() {
    }

    public static ResourceManagerHelper get(PackType type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    /** Ids are unique: a second listener with a taken id is refused. */
    public void registerReloadListener(SimpleSynchronousResourceReloadListener listener) {
        // A taken id throws here; Fabric API logs a warning and ignores the second listener.
        if (listeners.putIfAbsent(listener.getFabricId(), listener) != null) {
            throw new IllegalStateException("Reload listener " + listener.getFabricId() + " is already registered");
        }
    }

    /** Host side: the listeners, in registration order. */
    public List<SimpleSynchronousResourceReloadListener> listeners() {
        return List.copyOf(listeners.values());
    }
}
