// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceProvider: only the members PackEngine calls.
package net.minecraft.server.packs.resources;

import java.io.FileNotFoundException;
import java.util.Optional;

import net.minecraft.resources.Identifier;

/** Looks up one resource by id. */
@FunctionalInterface
public interface ResourceProvider {
    Optional<Resource> getResource(Identifier location);

    default Resource getResourceOrThrow(Identifier location) throws FileNotFoundException {
        return getResource(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
    }
}
