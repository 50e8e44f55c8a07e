// Stand-in for Minecraft's net.minecraft.server.packs.repository.RepositorySource: only the members PackEngine calls.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

/** Offers packs to a pack repository. */
@FunctionalInterface
public interface RepositorySource {
    void loadPacks(Consumer<Pack> onLoad);
}
