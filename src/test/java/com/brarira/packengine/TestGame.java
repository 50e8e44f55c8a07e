/*
 * Builds a game folder by copying the sample tree and overlaying test-supplied files, then
 * constructs a NeoForge or Fabric host on it. item() produces pack item JSON on the sample flask's
 * assets for tests to pass as file contents.
 */
package com.brarira.packengine;

import com.brarira.packengine.example.FabricHost;
import com.brarira.packengine.example.NeoForgeHost;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

/**
 * A game folder holding the sample pack plus the files a test adds, started through the
 * example's NeoForge host. The mod loads its packs once per JVM, and Surefire gives each test
 * class its own JVM, so a test class starts one game.
 */
public final class TestGame {
    private static final Path SAMPLE = Path.of("src/test/resources/sample");

    private TestGame() {
    }

    /** Copies the sample game folder into {@code dir}, writes {@code files} (relative path to text) and starts the mod. */
    public static NeoForgeHost start(Path dir, Map<String, String> files) {
        // Files are written before the host is built, because the mod reads its packs as it
        // starts.
        write(dir, files);
        return new NeoForgeHost(dir);
    }

    /** The same game folder, with the mod started through Fabric. */
    public static FabricHost startFabric(Path dir, Map<String, String> files) {
        write(dir, files);
        return new FabricHost(dir);
    }

    /** A pack item file on the sample flask's model, texture and animation, plus {@code fields} (JSON members, may be empty). */
    public static String item(String id, String fields) {
        // With empty fields the object ends after the animation member; otherwise a comma and the
        // fields go before the closing brace, for example "duration": 3.
        return """
                {"id": "%s", "model": "demo:geo/flask.geo.json", "texture": "demo:textures/item/flask.png",
                 "animation": "demo:animations/flask.animation.json"%s}
                """.formatted(id, fields.isEmpty() ? "" : ", " + fields);
    }

    private static void write(Path dir, Map<String, String> files) {
        // Files.walk lists each directory before its contents, so folders exist before files are
        // copied into them. Files.copy without options throws if a target already exists, so dir
        // must not already hold the sample's files.
        try (Stream<Path> sample = Files.walk(SAMPLE)) {
            for (Path from : (Iterable<Path>) sample::iterator) {
                // The relative path passes through a String so it resolves against dir even when
                // the two paths lie on different file systems.
                Path to = dir.resolve(SAMPLE.relativize(from).toString());
                if (Files.isDirectory(from)) Files.createDirectories(to);
                else Files.copy(from, to);
            }
            // Test files are written after the copy, so one at a sample path replaces that file;
            // missing parent folders are created first.
            for (Map.Entry<String, String> file : files.entrySet()) {
                Path to = dir.resolve(file.getKey());
                Files.createDirectories(to.getParent());
                Files.writeString(to, file.getValue());
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
