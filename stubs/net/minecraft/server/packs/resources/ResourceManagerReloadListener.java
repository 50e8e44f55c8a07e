// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManagerReloadListener: only the members PackEngine calls.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/** A reload listener with nothing to prepare: it applies the new resources on the game thread. */
@FunctionalInterface
public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager manager);

    @Override
    default CompletableFuture<Void> reload(ResourceManager manager, Executor backgroundExecutor,
                                           Executor gameExecutor) {
        // This runs at once on gameExecutor with no preparation barrier to wait at, unlike
        // Minecraft's default, which waits at the reload barrier first.
        return CompletableFuture.runAsync(() -> onResourceManagerReload(manager), gameExecutor);
    }
}
