// Stand-in for Minecraft's net.minecraft.server.packs.resources.MultiPackResourceManager: only the members PackEngine calls.
package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

/** A resource manager over a fixed list of packs; later packs override earlier ones. */
public class MultiPackResourceManager implements ResourceManager, AutoCloseable {
    private final PackType type;
    private final List<PackResources> packs;

    /**
     * Reads no filter sections from the packs, so unlike the game's manager a later pack never
     * hides an earlier pack's files.
     */
    public MultiPackResourceManager(PackType type, List<PackResources> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
    }

    @Override
    public Optional<Resource> getResource(Identifier location) {
        for (int i = packs.size() - 1; i >= 0; i--) {
            PackResources pack = packs.get(i);
            IoSupplier<InputStream> supplier = pack.getResource(type, location);
            if (supplier != null) return Optional.of(new Resource(pack, supplier));
        }
        return Optional.empty();
    }

    @Override
    public Set<String> getNamespaces() {
        Set<String> namespaces = new LinkedHashSet<>();
        for (PackResources pack : packs) namespaces.addAll(pack.getNamespaces(type));
        return namespaces;
    }

    @Override
    public List<Resource> getResourceStack(Identifier location) {
        List<Resource> stack = new ArrayList<>();
        for (PackResources pack : packs) {
            IoSupplier<InputStream> supplier = pack.getResource(type, location);
            if (supplier != null) stack.add(new Resource(pack, supplier));
        }
        return stack;
    }

    @Override
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new TreeMap<>(
                (a, b) -> a.toString().compareTo(b.toString()));
        for (PackResources pack : packs) {
            for (String namespace : pack.getNamespaces(type)) {
                pack.listResources(type, namespace, path, (id, supplier) -> {
                    if (filter.test(id)) found.put(id, new Resource(pack, supplier));
                });
            }
        }
        return found;
    }

    @Override
    public Stream<PackResources> listPacks() {
        return packs.stream();
    }

    @Override
    public void close() {
        for (PackResources pack : packs) pack.close();
    }
}
