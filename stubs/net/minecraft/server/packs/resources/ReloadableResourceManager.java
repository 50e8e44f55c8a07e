// Stand-in for Minecraft's net.minecraft.server.packs.resources.ReloadableResourceManager: only the members PackEngine calls.
package net.minecraft.server.packs.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

/** The game's resource manager: swaps in a new pack list on reload and runs the registered listeners. */
public class ReloadableResourceManager implements ResourceManager, AutoCloseable {
    private final PackType type;
    private final List<PreparableReloadListener> listeners = new ArrayList<>();
    private MultiPackResourceManager resources;

    public ReloadableResourceManager(PackType type) {
        this.type = type;
        this.resources = new MultiPackResourceManager(type, List.of());
    }

    public void registerReloadListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    public List<PreparableReloadListener> listeners() {
        return List.copyOf(listeners);
    }

    /**
     * Closes the old packs, serves {@code packs} (later ones win) and runs every listener in
     * registration order, each after the one before it.
     */
    public CompletableFuture<Void> createReload(Executor backgroundExecutor, Executor gameExecutor,
                                                List<PackResources> packs) {
        resources.close();
        resources = new MultiPackResourceManager(type, packs);
        // Each listener here starts only after the previous listener's future has completed,
        // unlike Minecraft, where all listeners prepare concurrently on the background executor
        // and meet at a shared barrier before applying.
        CompletableFuture<Void> done = CompletableFuture.completedFuture(null);
        for (PreparableReloadListener listener : listeners) {
            done = done.thenCompose(ignored -> listener.reload(this, backgroundExecutor, gameExecutor));
        }
        return done;
    }

    @Override
    public Optional<Resource> getResource(Identifier location) {
        return resources.getResource(location);
    }

    @Override
    public Set<String> getNamespaces() {
        return resources.getNamespaces();
    }

    @Override
    public List<Resource> getResourceStack(Identifier location) {
        return resources.getResourceStack(location);
    }

    @Override
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        return resources.listResources(path, filter);
    }

    @Override
    public Stream<PackResources> listPacks() {
        return resources.listPacks();
    }

    @Override
    public void close() {
        resources.close();
    }
}
