// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager: only the members PackEngine calls.
package net.minecraft.server.packs.resources;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;

/** The resources of a stack of packs: where packs overlap, the later pack wins. */
public interface ResourceManager extends ResourceProvider {
    Set<String> getNamespaces();

    /** Every pack's copy of one resource, earliest pack first. */
    List<Resource> getResourceStack(Identifier location);

    /** The winning resource for every id under the folder {@code path} that passes {@code filter}. */
    Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter);

    Stream<PackResources> listPacks();
}
