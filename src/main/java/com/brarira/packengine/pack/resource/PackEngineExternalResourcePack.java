package com.brarira.packengine.pack.resource;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.metadata.MetadataSectionType;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.server.packs.resources.IoSupplier;

import org.jetbrains.annotations.Nullable;

/**
 * A {@link PackResources} backed by on-disk folders.
 *
 * <p>You hand it a map of {@code namespace -> rootPath}. Resources of a namespace are
 * resolved relative to that folder root, so PackEngine can serve multiple external
 * asset roots like a vanilla resource pack would.
 *
 * <p>sounds.json synthesis: when the pack is of type {@code CLIENT_RESOURCES} and a
 * namespace root has a {@code sounds/} folder but no authored {@code sounds.json}, the
 * pack synthesizes that file from the {@code .ogg}s so sounds play. Packs of any other
 * type never synthesize anything.
 */
public class PackEngineExternalResourcePack implements PackResources {

    private final PackLocationInfo location;
    private final Map<String, Path> roots;
    private final PackType type;

    public PackEngineExternalResourcePack(String packId, Map<String, Path> roots) {
        this(packId, roots, PackType.CLIENT_RESOURCES);
    }

    public PackEngineExternalResourcePack(String packId, Map<String, Path> roots, PackType type) {
        this(location(packId), roots, type);
    }

    public PackEngineExternalResourcePack(PackLocationInfo location, Map<String, Path> roots) {
        this(location, roots, PackType.CLIENT_RESOURCES);
    }

    /**
     * The roots map is kept as given, not copied, so later changes to it change what this pack
     * serves and which namespaces it reports.
     */
    public PackEngineExternalResourcePack(PackLocationInfo location, Map<String, Path> roots, PackType type) {
        this.location = location;
        this.roots = roots;
        this.type = type;
    }

    /**
     * Convenience: builds a {@link PackLocationInfo} that uses the pack id as both id and
     * title, with the default pack source and no known pack info.
     */
    public static PackLocationInfo location(String packId) {
        return new PackLocationInfo(
                packId,
                Component.literal(packId),
                PackSource.DEFAULT,
                Optional.empty()
        );
    }

    // --- root resources ---

    @Override
    public @Nullable IoSupplier<InputStream> getRootResource(String... elements) {
        // no root resources are served
        return null;
    }

    // --- single resource ---

    @Override
    public @Nullable IoSupplier<InputStream> getResource(PackType packType, Identifier location) {
        // One instance serves exactly one pack type; requests for any other type find nothing.
        if (packType != type) return null;

        Path root = roots.get(location.getNamespace());
        // Unmapped namespaces return null, leaving them to other packs.
        if (root == null) return null;

        // Empty segments are dropped, so a path like "a//b" resolves to root/a/b.
        Path file = resolve(root, location.getPath());

        // sounds.json synthesis: if asked for sounds.json (client pack only) and it isn't an
        // authored file on disk, synthesize one from the .ogg files under sounds/. We check
        // the real file FIRST so an authored sounds.json always wins.
        if (type == PackType.CLIENT_RESOURCES && "sounds.json".equals(location.getPath())
                && !Files.isRegularFile(file)) {
            byte[] synthesized = synthesizeSoundsJson(root, location.getNamespace());
            // No sounds folder and no .ogg files both report sounds.json as missing rather than
            // serving an empty document.
            if (synthesized == null) return null;
            // Each open of the supplier gets a fresh stream over the same synthesized array.
            return () -> new ByteArrayInputStream(synthesized);
        }

        if (!Files.isRegularFile(file)) return null;
        return () -> Files.newInputStream(file);
    }

    /**
     * Builds a minimal {@code sounds.json} for the given namespace root by walking its
     * {@code sounds/} folder for {@code .ogg} files. Each file {@code foo.ogg} under
     * {@code sounds/} is emitted as {@code {"foo":{"sounds":["<namespace>:foo"]}}}.
     * Returns {@code null} when there is no {@code sounds/} folder, it holds no
     * {@code .ogg} files, or walking it fails.
     */
    private static byte[] synthesizeSoundsJson(Path root, String namespace) {
        Path soundsDir = resolve(root, "sounds");
        if (!Files.isDirectory(soundsDir)) return null;

        JsonObject doc = new JsonObject();
        try (Stream<Path> files = Files.walk(soundsDir)) {
            // Walks subfolders too, so nested files become events with slashes in their names.
            files.filter(Files::isRegularFile)
                    .filter(p -> p.getFileName().toString().toLowerCase().endsWith(".ogg"))
                    .forEach(p -> {
                        // sounds/Cool Music/gunshots/coolmusic2.ogg -> "Cool Music/gunshots/coolmusic2"
                        String relative = soundsDir.relativize(p).toString().replace('\\', '/');
                        // The filter matched case-insensitively and ".ogg" is always four
                        // characters, so "Shot.OGG" also becomes "Shot".
                        String event = relative.substring(0, relative.length() - ".ogg".length());
                        JsonArray soundList = new JsonArray();
                        // Names the sound namespace:event, which the game resolves to
                        // sounds/<event>.ogg in this namespace.
                        soundList.add(namespace + ":" + event);
                        JsonObject entry = new JsonObject();
                        entry.add("sounds", soundList);
                        // Files that differ only in extension case, such as a.ogg and a.OGG, map
                        // to one event; the one walked last replaces the other.
                        doc.add(event, entry);
                    });
        } catch (IOException e) {
            // Walk failures are logged and swallowed; the namespace then has no sounds.json at
            // all.
            System.err.println("[PackEngine] Error generating sounds.json for '"
                    + namespace + "': " + e.getMessage());
            return null;
        }

        // No .ogg files -> generate nothing.
        if (doc.size() == 0) return null;
        return doc.toString().getBytes(StandardCharsets.UTF_8);
    }

    // --- enumeration ---

    @Override
    public void listResources(PackType packType, String namespace, String path, ResourceOutput output) {
        if (packType != type) return;

        Path root = roots.get(namespace);
        if (root == null) return;

        Path searchDir = resolve(root, path);
        if (!Files.isDirectory(searchDir)) return;

        try (Stream<Path> files = Files.walk(searchDir)) {
            files.filter(Files::isRegularFile).forEach(file -> {
                // Relativized against the root, not searchDir, so the id keeps the requested
                // prefix: root/textures/item/a.png listed under "textures" becomes
                // namespace:textures/item/a.png. Backslashes become '/' for Windows paths. A file
                // whose name is no valid id, such as "Old Copy.png", is left out.
                String relative = root.relativize(file).toString().replace('\\', '/');
                Identifier location = Identifier.tryBuild(namespace, relative);
                if (location != null) output.accept(location, () -> Files.newInputStream(file));
            });
        } catch (IOException e) {
            // Entries already handed to output before the failure stay listed.
            System.err.println("[PackEngine] Error listing resources for '"
                    + namespace + "': " + e.getMessage());
        }
    }

    @Override
    public Set<String> getNamespaces(PackType packType) {
        if (packType != type) return Set.of();
        // Every mapped namespace is reported, whether or not its folder exists.
        return roots.keySet();
    }

    // --- pack metadata + lifecycle ---

    @Override
    public <T> @Nullable T getMetadataSection(MetadataSectionType<T> deserializer) {
        // no metadata baked into the pack
        return null;
    }

    @Override
    public PackLocationInfo location() {
        return location;
    }

    @Override
    public void close() {
        // nothing to release
    }

    // --- helpers ---

    /** Resolves a slash-separated resource path under a root, skipping empty segments. */
    private static Path resolve(Path root, String resourcePath) {
        Path result = root;
        for (String segment : resourcePath.split("/")) {
            if (segment.isEmpty()) continue;
            // Example: "textures//item/" resolves to root/textures/item; an empty path yields the
            // root itself.
            result = result.resolve(segment);
        }
        return result;
    }
}
