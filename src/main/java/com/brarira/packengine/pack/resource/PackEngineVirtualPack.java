/*
 * Serves resources from an in-memory snapshot of resource ids to bytes. Lookup, listing and
 * namespace queries all read that one immutable map, and a request for any pack type other than
 * the one given at construction finds nothing. The pack holds no open handles, so closing it does
 * nothing.
 */
package com.brarira.packengine.pack.resource;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.MetadataSectionType;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jetbrains.annotations.Nullable;

/**
 * An in-memory {@link PackResources} built from a map of resource id to file bytes:
 * the in-memory companion to {@link PackEngineExternalResourcePack}, which reads
 * folders on disk.
 *
 * <p>The file map is taken from the supplier once, when the pack is constructed.
 */
public class PackEngineVirtualPack implements PackResources {

    private final PackLocationInfo location;
    private final PackType type;
    private final Map<Identifier, byte[]> files;

    public PackEngineVirtualPack(String packId, PackType type, Supplier<Map<Identifier, byte[]>> files) {
        // Uses the external pack's helper, so the pack id serves as both id and display title.
        this(PackEngineExternalResourcePack.location(packId), type, files);
    }

    public PackEngineVirtualPack(PackLocationInfo location, PackType type,
                                 Supplier<Map<Identifier, byte[]>> files) {
        this.location = location;
        this.type = type;
        // Snapshot the supplied map so later changes to it don't affect this pack.
        this.files = Map.copyOf(files.get());
    }

    @Override
    public @Nullable IoSupplier<InputStream> getRootResource(String... elements) {
        return null;
    }

    @Override
    public @Nullable IoSupplier<InputStream> getResource(PackType packType, Identifier location) {
        if (packType != type) return null;
        // Lookup is an exact id match, and each opened supplier gives a new stream over the stored
        // array, so a resource can be read more than once.
        byte[] data = files.get(location);
        return data == null ? null : () -> new ByteArrayInputStream(data);
    }

    @Override
    public void listResources(PackType packType, String namespace, String path, ResourceOutput output) {
        if (packType != type) return;
        // Adds a trailing slash so that only whole path segments match. For example, "textures"
        // becomes "textures/", which matches "textures/item/a.png" but not "texturesx/a.png". An
        // empty path matches every file in the namespace.
        String dir = path.isEmpty() || path.endsWith("/") ? path : path + "/";
        files.forEach((location, data) -> {
            if (!location.getNamespace().equals(namespace)) return;
            if (!location.getPath().startsWith(dir)) return;
            output.accept(location, () -> new ByteArrayInputStream(data));
        });
    }

    @Override
    public Set<String> getNamespaces(PackType packType) {
        if (packType != type) return Set.of();
        // The set is rebuilt from the map's keys on each call.
        Set<String> namespaces = new HashSet<>();
        for (Identifier location : files.keySet()) namespaces.add(location.getNamespace());
        return namespaces;
    }

    @Override
    public <T> @Nullable T getMetadataSection(MetadataSectionType<T> deserializer) {
        return null;
    }

    @Override
    public PackLocationInfo location() {
        return location;
    }

    @Override
    public void close() {
    }
}
