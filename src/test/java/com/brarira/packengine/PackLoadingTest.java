/*
 * Tests pack discovery and error reporting: packs are read from a folder, from a zip in the
 * packengine folder and from a mod jar's assets. A bad item file skips only that item, with a
 * located error, while a bad pack.json skips the whole pack. start builds the zip and the jar,
 * adds the jar to ModList, then starts the game with standard error captured into err, which the
 * tests search for exact message blocks.
 */
package com.brarira.packengine;

import static org.junit.jupiter.api.Assertions.*;

import com.brarira.packengine.pack.definition.ItemDefinition;
import com.brarira.packengine.pack.loader.PackEnginePack;
import com.brarira.packengine.pack.loader.PackEnginePackLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PackLoadingTest {

    @TempDir
    static Path dir;
    static String err;

    /**
     * Entries are written as UTF-8 in the map's iteration order, which has no set order; the tests
     * do not depend on it.
     */
    static void zip(Path file, Map<String, String> entries) throws IOException {
        Files.createDirectories(file.getParent());
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(file))) {
            for (Map.Entry<String, String> e : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(e.getKey()));
                out.write(e.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    @BeforeAll
    static void start() throws IOException {
        // The zip's file name gives the namespace "zipped" and its pack.json gives the display
        // name "Zipped".
        zip(dir.resolve("packengine/zipped.zip"), Map.of("pack.json", "{\"name\": \"Zipped\"}", "items/z.json", TestGame.item("z", "")));
        Path jar = dir.resolve("mods/jarmod.jar");
        // The jar pack sits under assets/jarns/packengine, and its animation id
        // jarns:animations/... must resolve under assets/jarns/.
        zip(jar, Map.of(
                "assets/jarns/packengine/pack.json", "{\"name\": \"Jarred\"}",
                "assets/jarns/packengine/items/j.json", """
                        {"id": "j", "model": "demo:geo/flask.geo.json", "texture": "demo:t.png",
                         "animation": "jarns:animations/j.animation.json", "use_animation": "go"}""",
                "assets/jarns/animations/j.animation.json", "{\"animations\": {\"go\": {\"animation_length\": 0.5}}}"));
        // Registering the jar with ModList lets the loader scan its assets.
        ModList.get().addMod("jarmod", jar);

        PrintStream stderr = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true, StandardCharsets.UTF_8));
        try {
            TestGame.start(dir, Map.of(
                    "packengine/t/pack.json", "{\"name\": \"T\"}",
                    "packengine/t/items/good.json", TestGame.item("good", ""),
                    "packengine/t/items/broken.json", """
                            {
                              "id": "broken",
                              "model": "demo:geo/flask.geo.json"
                              "texture": "demo:t.png"
                            }""",
                    "packengine/t/items/wrongtype.json", """
                            {"id": "wrongtype", "model": "demo:geo/flask.geo.json", "texture": "demo:t.png",
                             "animation": "demo:animations/flask.animation.json",
                             "stack_size": "four"}""",
                    "packengine/t/armor/good.json", """
                            {"id": "good", "slot": "head", "model": "demo:geo/helmet.geo.json", "texture": "demo:t.png"}""",
                    "packengine/t/items/missing.json", "{\"id\": \"missing\", \"texture\": \"demo:t.png\"}",
                    "packengine/newer/pack.json", "{\"format_version\": 2}",
                    "packengine/newer/items/n.json", TestGame.item("n", ""),
                    "packengine/needs/pack.json", "{\"required_mods\": [\"absentmod\"]}"));
        } finally {
            System.setErr(stderr);
        }
        err = captured.toString(StandardCharsets.UTF_8);
    }

    /**
     * Returns null when no pack with that namespace was loaded, which the pack.json tests rely on.
     */
    static PackEnginePack pack(String namespace) {
        return PackEnginePackLoader.getLoadedPacks().stream()
                .filter(p -> p.getNamespace().equals(namespace)).findFirst().orElse(null);
    }

    @Test
    void loadsFolderZipAndModJarPacks() {
        for (String id : new String[] {"demo_flask", "t_good", "zipped_z", "jarns_j"}) {
            assertNotNull(BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("packengine", id)), id);
        }
        assertEquals("Zipped", pack("zipped").getName());
        // A JAR pack's paths resolve in assets/<ns>/, not in its packengine/ folder.
        ItemDefinition jarred = pack("jarns").getItems().get(0);
        // The 0.5 s animation_length becomes 10 ticks at 20 ticks a second, which shows the jar's
        // animation path was resolved.
        assertEquals(10, jarred.duration());
        // Only drop-in packs are served as external resources.
        assertEquals(Set.of("demo", "t", "zipped"), PackEnginePackLoader.getExternalRoots().keySet());
    }

    @Test
    void aBrokenItemFileIsSkippedWithItsErrorAndThePackLoads() {
        // Of the five item files only good.json loads; broken, wrongtype and missing are skipped
        // while the pack itself still loads.
        assertEquals(List.of("good"), pack("t").getItems().stream().map(ItemDefinition::id).toList());
        // Each skipped file is reported with its name, the line, the reason, and the offending
        // source line marked with ">".
        assertTrue(err.contains("""
                [PackEngine] Skipped item in pack 't' — fix the JSON below and reload:
                    broken.json line 4 — malformed JSON: Unterminated object at line 4 column 4
                        > 4 |   "texture": "demo:t.png"
                """), err);
        assertTrue(err.contains("""
                    wrongtype.json line 3 — field 'stack_size' must be a whole number, but was a string ("four")
                        > 3 |  "stack_size": "four"}
                """), err);
        assertTrue(err.contains("    missing.json — field 'model' is required but missing\n"), err);
        // Items and armour share one id space, and items are read first.
        assertEquals(List.of(), pack("t").getArmor());
        assertTrue(err.contains("    good.json — duplicate item id 'good' in pack 't' (items/ and armor/ share ids)\n"), err);
    }

    @Test
    void aPackJsonErrorSkipsTheWholePack() {
        // Both packs are absent because their pack.json was rejected, which also keeps their items
        // out of the registry.
        assertNull(pack("newer"));
        assertNull(pack("needs"));
        assertFalse(BuiltInRegistries.ITEM.containsKey(Identifier.parse("packengine:newer_n")));
        assertTrue(err.contains("""
                [PackEngine] Failed to load folder pack 'newer':
                    pack.json line 1 — field 'format_version' uses a newer format than this PackEngine build supports (latest: 1)
                """), err);
        assertTrue(err.contains("""
                [PackEngine] Failed to load folder pack 'needs':
                    pack.json line 1 — field 'required_mods' requires missing mod 'absentmod'
                """), err);
    }
}
