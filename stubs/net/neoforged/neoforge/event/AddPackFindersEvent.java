// Stand-in for NeoForge's net.neoforged.neoforge.event.AddPackFindersEvent: posted on the mod bus once per
// pack type; keeps the repository sources listeners add so the host can read them back.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.RepositorySource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class AddPackFindersEvent extends Event implements IModBusEvent {
    private final PackType packType;
    private final List<RepositorySource> sources = new ArrayList<>();

    public AddPackFindersEvent(PackType packType) {
        this.packType = packType;
    }

    public PackType getPackType() {
        return packType;
    }

    public void addRepositorySource(RepositorySource source) {
        sources.add(source);
    }

    /** Host side: the sources added, in order. */
    public List<RepositorySource> getSources() {
        return List.copyOf(sources);
    }
}
