// Stand-in for Minecraft's net.minecraft.server.packs.resources.PreparableReloadListener: only the members PackEngine calls.
package net.minecraft.server.packs.resources;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

/** Something that rebuilds its state from the resources on every reload. */
public interface PreparableReloadListener {
    /** Prepares on {@code backgroundExecutor}, applies on {@code gameExecutor}. */
    CompletableFuture<Void> reload(ResourceManager manager, Executor backgroundExecutor, Executor gameExecutor);

    default String getName() {
        return getClass().getSimpleName();
    }
}
