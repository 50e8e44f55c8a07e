// Stand-in for Minecraft's net.minecraft.server.packs.repository.Pack: only the members PackEngine calls.
package net.minecraft.server.packs.repository;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.world.flag.FeatureFlagSet;

/** A pack the game can offer: where it is, how to open it, its metadata and its place in the list. */
public class Pack {
    private final PackLocationInfo location;
    private final ResourcesSupplier resources;
    private final Metadata metadata;
    private final PackSelectionConfig selectionConfig;

    /**
     * Built directly from its four parts. Minecraft's Pack also has readMetaAndCreate, which reads
     * the metadata from the pack itself, and that method is absent here.
     */
    public Pack(PackLocationInfo location, ResourcesSupplier resources, Metadata metadata,
                PackSelectionConfig selectionConfig) {
        this.location = location;
        this.resources = resources;
        this.metadata = metadata;
        this.selectionConfig = selectionConfig;
    }

    public PackLocationInfo location() {
        return location;
    }

    public String getId() {
        return location.id();
    }

    public Component getTitle() {
        return location.title();
    }

    public Component getDescription() {
        return metadata.description();
    }

    public PackCompatibility getCompatibility() {
        return metadata.compatibility();
    }

    public FeatureFlagSet getRequestedFeatures() {
        return metadata.requestedFeatures();
    }

    public Metadata metadata() {
        return metadata;
    }

    public PackSelectionConfig selectionConfig() {
        return selectionConfig;
    }

    public boolean isRequired() {
        return selectionConfig.required();
    }

    public boolean isFixedPosition() {
        return selectionConfig.fixedPosition();
    }

    public Position getDefaultPosition() {
        return selectionConfig.defaultPosition();
    }

    public PackSource getPackSource() {
        return location.source();
    }

    /** Opens the pack with its overlays; the caller closes it. */
    public PackResources open() {
        return resources.openFull(location, metadata);
    }

    public interface ResourcesSupplier {
        PackResources openPrimary(PackLocationInfo location);

        PackResources openFull(PackLocationInfo location, Metadata metadata);
    }

    public record Metadata(Component description, PackCompatibility compatibility,
                           FeatureFlagSet requestedFeatures, List<String> overlays) {
    }

    /**
     * Only the two constants are here. Minecraft's enum also has insert and opposite, which place
     * a pack in the list.
     */
    public enum Position {
        TOP,
        BOTTOM
    }
}
