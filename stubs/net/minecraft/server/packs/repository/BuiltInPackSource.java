// Stand-in for Minecraft's net.minecraft.server.packs.repository.BuiltInPackSource: only the members
// PackEngine's Fabric mixin targets.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

/** The packs the game ships with. The stand-in ships none: no vanilla assets are served here. */
public abstract class BuiltInPackSource implements RepositorySource {
    @Override
    public void loadPacks(Consumer<Pack> onLoad) {
    }
}
