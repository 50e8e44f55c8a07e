// Stand-in for Fabric API's net.fabricmc.fabric.api.resource.SimpleSynchronousResourceReloadListener: a
// reload listener known to Fabric by an id, applied on the game thread.
package net.fabricmc.fabric.api.resource;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

public interface SimpleSynchronousResourceReloadListener extends ResourceManagerReloadListener {
    Identifier getFabricId();
}
