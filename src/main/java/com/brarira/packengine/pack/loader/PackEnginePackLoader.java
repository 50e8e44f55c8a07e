/*
 * Discovers content packs once per session and turns their JSON into item and armor definition
 * records. load() first scans each mod's assets/<namespace>/packengine/ from the platform's asset
 * roots, then the game folder's packengine/ drop-in folder and any addon-registered directories,
 * where subfolders and .zip files become packs. Each pack goes through loadPack, which checks
 * pack.json, runs addon section readers, then parses items/ and armor/ one file at a time,
 * skipping a broken file without losing the rest, and finally runs pack.json extension blocks. The
 * parsers check fields, fill defaults, take stage durations from the GeckoLib animation file, and
 * print warnings for unknown keys or missing assets. State is static and shared, so
 * registerPackDirectory must run before load(), and getLoadedPacks and getExternalRoots return
 * nothing until load() has run.
 */
package com.brarira.packengine.pack.loader;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.brarira.packengine.api.PackEngineArmorApi;
import com.brarira.packengine.common.item.ItemType;
import com.brarira.packengine.common.item.UseMode;
import com.brarira.packengine.common.item.UseOrder;
import com.brarira.packengine.common.item.UseRequirements;
import com.brarira.packengine.event.AbsorptionEvent;
import com.brarira.packengine.event.AnimationEvent;
import com.brarira.packengine.event.ClearEffectsEvent;
import com.brarira.packengine.event.CommandEvent;
import com.brarira.packengine.event.DamageEvent;
import com.brarira.packengine.event.EventTarget;
import com.brarira.packengine.event.EventTiming;
import com.brarira.packengine.event.ExtinguishEvent;
import com.brarira.packengine.event.FoodEvent;
import com.brarira.packengine.event.HealEvent;
import com.brarira.packengine.event.MobEffectEvent;
import com.brarira.packengine.event.PlaySoundEvent;
import com.brarira.packengine.event.RemoveEffectEvent;
import com.brarira.packengine.event.UseAction;
import com.brarira.packengine.event.UseActionRegistry;
import com.brarira.packengine.pack.definition.ArmorDefinition;
import com.brarira.packengine.pack.definition.AutoThirdPerson;
import com.brarira.packengine.pack.definition.BakedIcon;
import com.brarira.packengine.pack.definition.ExtraAnimation;
import com.brarira.packengine.pack.definition.ItemDefinition;
import com.brarira.packengine.platform.Platform;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.IdentifierException;
import net.minecraft.resources.Identifier;

/**
 * All state is static and shared; the two entry points that change it, load and
 * registerPackDirectory, are synchronized on the class, and the private constructor keeps it from
 * being instantiated.
 */
public final class PackEnginePackLoader {

    /**
     * Used only to read GeckoLib animation files when detecting clip lengths; pack, item and armor
     * JSON are read through PackJson instead.
     */
    private static final Gson GSON = new GsonBuilder().create();
    /**
     * Filled in discovery order: JAR packs first, then the drop-in folder, then registered
     * directories. getLoadedPacks hands out a read-only view of this same list.
     */
    private static final List<PackEnginePack> LOADED_PACKS = new ArrayList<>();
    /**
     * Holds only drop-in and registered-directory packs, never JAR packs, and doubles as the
     * duplicate-namespace guard in tryRegisterExternal. Iteration follows registration order.
     */
    private static final Map<String, Path> EXTERNAL_ROOTS = new LinkedHashMap<>();
    // Zip filesystems of drop-in packs are kept open, since the pack's
    // paths point into them after loading.
    private static final List<FileSystem> OPEN_ZIP_FS = new ArrayList<>();

    /**
     * Durations are in game ticks at 20 per second, so a use stage with nothing detected or set
     * lasts 32 ticks, or 1.6 seconds. Equip falls back to 0 ticks, unequip to 20 (one second), and
     * an effect event to 200 ticks (ten seconds).
     */
    private static final int DEFAULT_DURATION = 32;
    private static final int DEFAULT_EQUIP_DURATION = 0;
    private static final int DEFAULT_UNEQUIP_DURATION = 20;
    private static final int DEFAULT_EFFECT_DURATION = 200;

    // Animation families a pack can play a .ogg for, on top of any custom
    // states named in its extra_animations — the keys of the "sounds"
    // object in an item's json.
    private static final List<String> SOUND_FAMILIES = List.of("use", "equip", "unequip");

    // Names of the built-in animation families, so an extra animation can't
    // reuse one of them.
    private static final List<String> RESERVED_ANIMATION_NAMES = List.of("use", "idle", "equip", "unequip");

    // Entries skipped this session because JSON or asset validation failed.
    private static int errorCount = 0;

    /**
     * Set before any scanning starts, so a second call returns at once even if the first one hit
     * errors, and registerPackDirectory throws from then on.
     */
    private static boolean loaded = false;

    private PackEnginePackLoader() {}

    /**
     * Scans JAR packs first and drop-in packs second. A failing root is printed and the scan goes
     * on with the next one. It ends with one summary line, which adds the skipped-entry count when
     * any error was reported.
     */
    public static synchronized void load() {
        if (loaded) return;
        loaded = true;

        // JAR-baked packs under each mod's assets/<namespace>/packengine/,
        // found through the platform
        for (Path assetsRoot : Platform.get().modAssetRoots()) {
            // Catches everything so that one unreadable mod root can't stop the others. These
            // failures are printed directly and are not added to errorCount.
            try {
                scanModAssets(assetsRoot);
            } catch (Exception e) {
                System.err.println("[PackEngine] Error scanning mod assets " + assetsRoot + ": " + e.getMessage());
            }
        }

        // Drop-in packs from the game folder + any addon-registered directories
        scanExternalPacks();

        // The totals are summed from LOADED_PACKS after both scans, so they cover JAR and drop-in
        // packs alike.
        String summary = "[PackEngine] Loaded " + LOADED_PACKS.size() + " pack(s), "
                + LOADED_PACKS.stream().mapToInt(p -> p.getItems().size()).sum() + " item(s), "
                + LOADED_PACKS.stream().mapToInt(p -> p.getArmor().size()).sum() + " armor piece(s)";
        if (errorCount > 0) {
            System.out.println(summary + " — " + errorCount + " entr(ies) skipped due to errors (see [PackEngine] messages above).");
        } else {
            System.out.println(summary + ".");
        }
    }

    // Counts the error and prints its message line by line, indented, without
    // a stack trace.
    private static void reportError(String header, Throwable e) {
        errorCount++;
        System.err.println("[PackEngine] " + header);
        // An exception without a message falls back to its toString, which then shows at least the
        // class name.
        String detail = e.getMessage() != null ? e.getMessage() : e.toString();
        // The -1 limit keeps trailing empty pieces, so a message ending in a newline prints one
        // extra blank indented line.
        for (String line : detail.split("\n", -1)) {
            System.err.println("    " + line);
        }
    }

    public static List<PackEnginePack> getLoadedPacks() {
        // A read-only view of the live list, not a snapshot. It shows the packs as they stand at
        // the time it is read.
        return Collections.unmodifiableList(LOADED_PACKS);
    }

    /**
     * Namespace to root directory for every drop-in pack folder or zip.
     */
    public static Map<String, Path> getExternalRoots() {
        // A read-only view of the live map. Callers see registered roots but can't add or remove
        // any.
        return Collections.unmodifiableMap(EXTERNAL_ROOTS);
    }

    // Each namespace folder holding packengine/pack.json is a pack; the
    // namespace folder itself is the asset root for that pack.
    private static void scanModAssets(Path assetsRoot) throws IOException {
        // A missing root, or one that isn't a directory, is skipped without a message.
        if (!Files.exists(assetsRoot) || !Files.isDirectory(assetsRoot)) return;

        // Files.list holds the directory open until the stream is closed, which is why it sits in
        // try-with-resources. Only direct children, one level deep, are examined.
        try (Stream<Path> nsDirs = Files.list(assetsRoot)) {
            nsDirs.filter(Files::isDirectory).forEach(nsDir -> {
                String namespace = nsDir.getFileName().toString();
                Path packEngineDir = nsDir.resolve("packengine");
                Path packJson = packEngineDir.resolve("pack.json");
                // Inside the lambda this return only moves on to the next namespace folder. A
                // folder without packengine/pack.json produces no message.
                if (!Files.exists(packJson)) return;

                try {
                    // Any exception here drops only this namespace's pack. A pack-level failure
                    // such as a bad format_version or a missing required mod ends up in
                    // reportError and counts toward errorCount.
                    PackEnginePack pack = loadPack(namespace, packEngineDir, nsDir, packJson);
                    LOADED_PACKS.add(pack);
                    System.out.println("[PackEngine] JAR pack '" + pack.getName() + "' (" + namespace + ") — "
                            + pack.getItems().size() + " item(s), " + pack.getArmor().size() + " armor piece(s).");
                } catch (Exception e) {
                    reportError("Failed to load JAR pack '" + namespace + "':", e);
                }
            });
        }
    }

    // Addon-registered pack directories, scanned alongside the drop-in folder.
    // They must be registered before the packs are loaded.
    private static final List<Path> EXTRA_PACK_DIRECTORIES = new ArrayList<>();

    /**
     * Must be called before load(); afterwards it throws IllegalStateException. A path equal to
     * one already registered is ignored.
     */
    public static synchronized void registerPackDirectory(Path directory) {
        if (loaded) {
            throw new IllegalStateException("PackEngine packs are already loaded");
        }
        if (!EXTRA_PACK_DIRECTORIES.contains(directory)) {
            EXTRA_PACK_DIRECTORIES.add(directory);
        }
    }

    // <game dir>/packengine/ is a drop-in folder: each subfolder with a pack.json
    // inside becomes a pack loaded straight from that folder (it plays the same
    // role as a mod's assets/<namespace>/), and each .zip is expected to hold a
    // pack.json at its root and gets read through a zip filesystem.
    // The folder is created if missing.
    //
    // Any directory registered through registerPackDirectory also gets scanned here.
    private static void scanExternalPacks() {
        // Platform supplies the game directory, and the drop-in folder is its packengine/ child.
        Path packEngineDir = Platform.get().gameDir().resolve("packengine");

        // On first run the folder is created rather than scanned, since a freshly created
        // directory holds nothing. A failure to create it is only printed, and registered
        // directories are still scanned.
        if (!Files.exists(packEngineDir)) {
            try {
                Files.createDirectories(packEngineDir);
                System.out.println("[PackEngine] Created drop-in pack folder: " + packEngineDir);
            } catch (IOException e) {
                System.err.println("[PackEngine] Could not create packengine folder: " + e.getMessage());
            }
        } else {
            scanPackDirectory(packEngineDir);
        }

        // Scan any addon-registered directories alongside drop-in packs
        for (Path extra : EXTRA_PACK_DIRECTORIES) {
            if (Files.isDirectory(extra)) {
                scanPackDirectory(extra);
            }
        }
    }

    /**
     * Shared by the drop-in folder and every registered directory. If the directory itself can't
     * be listed, that is printed and the directory is skipped.
     */
    private static void scanPackDirectory(Path packEngineDir) {
        // Entries come in Files.list order, which is not sorted, so among clashing namespaces
        // whichever entry is listed first wins.
        try (Stream<Path> entries = Files.list(packEngineDir)) {
            entries.forEach(entry -> {
                String name = entry.getFileName().toString();

                // The subfolder's own name becomes the namespace, and the folder serves as both
                // items root and assets root.
                if (Files.isDirectory(entry)) {
                    Path packJson = entry.resolve("pack.json");
                    if (!Files.exists(packJson)) return; // not a pack, skip quietly
                    tryRegisterExternal(name, entry, packJson, "folder");
                    return;
                }

                // Only regular files ending in lowercase ".zip" are opened. Any other file,
                // including one ending ".ZIP", is ignored without a message.
                if (!name.endsWith(".zip") || !Files.isRegularFile(entry)) return;

                // Drops the four characters of ".zip", so "tools_pack.zip" gets the namespace
                // "tools_pack".
                String namespace = name.substring(0, name.length() - 4);
                try {
                    // Opens the archive as its own filesystem so the pack can be read with
                    // ordinary Path calls. An IOException here, such as from a damaged archive, is
                    // printed and the entry skipped without counting toward errorCount.
                    FileSystem zipFs = FileSystems.newFileSystem(entry, (ClassLoader) null);
                    // Paths from this filesystem are only usable while it stays open, which is
                    // what ties a registered zip to OPEN_ZIP_FS.
                    Path zipRoot = zipFs.getPath("/");
                    Path packJson = zipRoot.resolve("pack.json");
                    if (!Files.exists(packJson)) {
                        System.err.println("[PackEngine] Zip '" + name + "' has no pack.json — skipped.");
                        zipFs.close();
                        return;
                    }
                    tryRegisterExternal(namespace, zipRoot, packJson, "zip");
                    // Only the zip of a pack that registered is kept open; one skipped or failed is
                    // closed.
                    if (EXTERNAL_ROOTS.get(namespace) == zipRoot) OPEN_ZIP_FS.add(zipFs);
                    else zipFs.close();
                } catch (IOException zipError) {
                    System.err.println("[PackEngine] Failed to open zip '" + name + "': " + zipError.getMessage());
                }
            });
        } catch (IOException e) {
            System.err.println("[PackEngine] Error scanning pack folder " + packEngineDir + ": " + e.getMessage());
        }
    }

    // The root is both where items/ and armor/ are read from and where the
    // model/animation/texture paths resolve.
    private static void tryRegisterExternal(String namespace, Path root, Path packJson, String kind) {
        // The check only sees drop-in and registered-directory packs registered earlier in this
        // scan. The later pack is skipped with a message but is not counted in errorCount.
        if (EXTERNAL_ROOTS.containsKey(namespace)) {
            System.err.println("[PackEngine] Duplicate namespace '" + namespace + "' — skipping " + kind + " pack.");
            return;
        }
        try {
            PackEnginePack pack = loadPack(namespace, root, root, packJson);
            // The pack is added to the list, and its root recorded, only after loadPack returns. A
            // failed pack therefore leaves neither behind, and its namespace stays free for a
            // later entry.
            LOADED_PACKS.add(pack);
            EXTERNAL_ROOTS.put(namespace, root);
            System.out.println("[PackEngine] External " + kind + " pack '" + pack.getName() + "' (" + namespace
                    + ") — " + pack.getItems().size() + " item(s), " + pack.getArmor().size() + " armor piece(s).");
        } catch (Exception e) {
            reportError("Failed to load " + kind + " pack '" + namespace + "':", e);
        }
    }

    // itemsRoot is where items/ and armor/ are read from; assetsRoot is the root
    // every model/texture/animation path in those files resolves against. They
    // are the same directory for drop-in packs, but for a JAR pack itemsRoot is
    // packengine/ while assetsRoot is assets/<namespace>/
    private static PackEnginePack loadPack(String namespace, Path itemsRoot, Path assetsRoot, Path packJsonPath) throws IOException {
        // If pack.json can't be read or parsed, loadPack throws and the caller drops the whole
        // pack. Failures in single section, item or armor files further down only skip that file.
        PackJson packJson = PackJson.read(packJsonPath);
        // Name, description and version are display metadata; nothing else in loading reads them.
        String packName = packJson.optString("name", namespace);
        String packDescription = packJson.optString("description", "");
        String packVersion = packJson.optString("version", "1.0");
        int formatVersion = packJson.optInt("format_version", 1);
        // Only format 1 is accepted. A value of 0 or below gets the "must be 1 or greater" text, 2
        // and above get the newer-format text, and either way the whole pack is rejected.
        if (formatVersion != 1) {
            throw packJson.error("format_version",
                    formatVersion < 1 ? "must be 1 or greater"
                                      : "uses a newer format than this PackEngine build supports (latest: 1)");
        }
        List<String> requiredMods = packJson.optStringArray("required_mods", List.of());

        // The first missing mod rejects the whole pack, so nothing from it, not even extension
        // sections, is read.
        for (String modId : requiredMods) {
            if (!Platform.get().isModLoaded(modId)) {
                throw packJson.error("required_mods", "requires missing mod '" + modId + "'");
            }
        }

        // Extension sections are read before items/ and armor/
        for (var section : PackEngineArmorApi.sections().entrySet()) {
            // Each registered section name is a subfolder of the items root; for a JAR pack a
            // section "weapons" would be read from packengine/weapons/. Absent folders are
            // skipped, and files are taken in sorted name order.
            Path dir = itemsRoot.resolve(section.getKey());
            if (!Files.isDirectory(dir)) continue;
            for (Path file : jsonFiles(dir)) {
                String label = section.getKey() + "/" + file.getFileName();
                try {
                    // The reader gets assetsRoot rather than itemsRoot, so any asset paths it
                    // resolves follow the same rule as item assets. Each file fails on its own: a
                    // PackLoadException gets the fix-the-JSON header, anything else the
                    // unexpected-error header, and both are counted.
                    section.getValue().read(namespace, PackJson.read(file), assetsRoot);
                } catch (PackLoadException e) {
                    reportError("Skipped " + label + " in pack '" + namespace + "' — fix the JSON below and reload:", e);
                } catch (Exception e) {
                    reportError("Skipped " + label + " in pack '" + namespace + "' (unexpected error):", e);
                }
            }
        }

        // A broken file is skipped, not fatal. A file whose id is already
        // taken in this pack is skipped too.
        List<ItemDefinition> items = new ArrayList<>();
        // Shared with the armor loop below, so an armor file reusing an item id is rejected. Items
        // are read first, so in a clash the item keeps the id.
        Set<String> itemIds = new HashSet<>();
        Path itemsDir = itemsRoot.resolve("items");
        if (Files.exists(itemsDir) && Files.isDirectory(itemsDir)) {
            try (Stream<Path> itemFiles = Files.list(itemsDir)) {
                // Items are taken in Files.list order, which is unsorted, while armor goes through
                // jsonFiles. When two item files share an id, the one listed first is kept.
                itemFiles.filter(p -> p.getFileName().toString().endsWith(".json"))
                        .forEach(itemFile -> {
                                    try {
                                        ItemDefinition itemDefinition = parseItemDefinition(namespace, itemFile, assetsRoot);
                                        // Set.add returns false for an id that is already present,
                                        // which turns the duplicate into a PackLoadException
                                        // reported like any JSON mistake.
                                        if (!itemIds.add(itemDefinition.id()))
                                            throw new PackLoadException(itemFile.getFileName() + " — duplicate item id '" + itemDefinition.id() + "' in pack '" + namespace + "'");
                                        items.add(itemDefinition);
                                    }
                                    catch (PackLoadException loadError)
                                    {
                                        reportError("Skipped item in pack '" + namespace + "' — fix the JSON below and reload:", loadError);
                                    } catch (Exception unexpectedError)
                                    {
                                        reportError("Skipped item '" + itemFile.getFileName() + "' in pack '" + namespace + "' (unexpected error):", unexpectedError);
                                    }
                                }
                        );
            }
        }

        // Armor shares the id space with items/
        List<ArmorDefinition> armor = new ArrayList<>();
        Path armorDir = itemsRoot.resolve("armor");
        // Sorted file names make it predictable which armor file keeps a duplicate id:
        // "a_helm.json" is read before "b_helm.json".
        if (Files.isDirectory(armorDir)) {
            for (Path armorFile : jsonFiles(armorDir)) {
                try {
                    ArmorDefinition definition = parseArmorDefinition(namespace, armorFile, assetsRoot);
                    if (!itemIds.add(definition.id()))
                        throw new PackLoadException(armorFile.getFileName() + " — duplicate item id '" + definition.id() + "' in pack '" + namespace + "' (items/ and armor/ share ids)");
                    armor.add(definition);
                }
                catch (PackLoadException e)
                {
                    reportError("Skipped armor in pack '" + namespace + "' — fix the JSON below and reload:", e);
                }
                catch (Exception e)
                {
                    reportError("Skipped armor '" + armorFile.getFileName() + "' in pack '" + namespace + "' (unexpected error):", e);
                }
            }
        }

        // Addon blocks in pack.json, read by the pack extensions registered
        // with PackEngineArmorApi
        for (var extension : PackEngineArmorApi.packExtensions().entrySet()) {
            // Pack-level extension blocks run last, after items and armor, and only for keys
            // actually present in pack.json. A failure skips just that block.
            PackJson.Element block = packJson.optElement(extension.getKey());
            if (block == null) continue;
            try {
                extension.getValue().read(namespace, block);
            } catch (Exception e) {
                reportError("Skipped '" + extension.getKey() + "' block of pack.json in pack '" + namespace + "':", e);
            }
        }

        return new PackEnginePack(namespace, packName, packDescription, packVersion,
                formatVersion, requiredMods, items, armor);
    }

    // Sorted by file name, so the load order doesn't depend on the filesystem
    private static List<Path> jsonFiles(Path dir) throws IOException {
        // Returns only regular files ending ".json" directly inside dir, never subfolders, as an
        // unmodifiable list from toList.
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(p -> p.getFileName().toString().endsWith(".json") && Files.isRegularFile(p))
                    .sorted(Comparator.comparing(p -> p.getFileName().toString()))
                    .toList();
        }
    }

    // Keys this parser reads. Any other key is warned about unless a
    // PackEngineArmorApi extension claims it.
    private static final Set<String> ARMOR_FIELDS = Set.of(
            "id", "display_name", "translation_key", "lore", "lore_translation_keys", "icon",
            "creative_tab", "slot", "render_as", "model", "texture", "animation",
            "idle_animation", "hidden_bones", "hide_skin_layer", "armor", "toughness",
            "knockback_resistance", "durability", "enchantability", "repair_ingredient",
            "equip_sound", "fire_resistant", "stack_size", "attributes",
            "baked_icon");

    // Keys read from a "baked_icon" object.
    private static final Set<String> BAKED_ICON_FIELDS = Set.of(
            "yaw", "pitch", "hide_arms", "hidden_bones");

    // "baked_icon": true for the defaults, false
    // (or absent) for the flat sprite, or an object to tune the angle
    private static BakedIcon parseBakedIcon(PackJson json) {
        // json.get returns the raw element, so the true, false and object forms can be told apart
        // before any typed reader runs.
        JsonElement raw = json.get("baked_icon");
        // An absent key gives null, the same result as false.
        if (raw == null) return null;
        if (raw.isJsonPrimitive() && raw.getAsJsonPrimitive().isBoolean())
            return raw.getAsBoolean() ? BakedIcon.DEFAULT : null;
        if (!raw.isJsonObject())
            throw json.error("baked_icon", "must be true, false or an object { \"yaw\", \"pitch\", \"hide_arms\", \"hidden_bones\" }");
        // The object shape was checked just above; this Element wrapper supplies the typed
        // optional readers for the four fields.
        PackJson.Element element = json.optElement("baked_icon");
        // Unknown keys inside the object are warned about, not rejected
        for (String key : raw.getAsJsonObject().keySet())
            if (!BAKED_ICON_FIELDS.contains(key))
                System.err.println("[PackEngine] WARNING — " + json.fileName()
                        + ": unknown field 'baked_icon." + key
                        + "' (ignored; expected one of " + BAKED_ICON_FIELDS + ")");
        // Any field left out takes its default, so "baked_icon": {"pitch": 30} keeps the default
        // yaw, leaves hide_arms false and hides no bones.
        return new BakedIcon(element.optFloat("yaw", BakedIcon.DEFAULT_YAW),
                             element.optFloat("pitch", BakedIcon.DEFAULT_PITCH),
                             element.optBoolean("hide_arms", false),
                             List.copyOf(element.optStringArray("hidden_bones", List.of())));
    }

    // An explicit flat "icon" wins when both are set
    private static void warnIconOverridesBake(PackJson json, Identifier icon, BakedIcon bakedIcon) {
        // Only a warning: the caller still receives both values unchanged.
        if (icon != null && bakedIcon != null)
            System.err.println("[PackEngine] WARNING — " + json.fileName()
                    + ": 'baked_icon' is ignored while 'icon' is set (the flat sprite is shown)");
    }

    /**
     * Checks fields in the order they are read and throws at the first failure, so one run reports
     * one problem per file. Warnings for unknown keys or missing assets never stop the parse.
     */
    private static ArmorDefinition parseArmorDefinition(String namespace, Path path, Path assetsRoot)
            throws IOException {
        PackJson json = PackJson.read(path);

        // The id is the registry path inside the pack's namespace, and the key that loadPack
        // checks for duplicates.
        String id = json.requireString("id");
        // Identifier.tryBuild runs the same path-character rules as fromNamespaceAndPath, minus the throw
        if (Identifier.tryBuild(namespace, id) == null || id.contains("/")) {
            throw json.error("id", "may only contain lowercase letters, digits, '_', '-' and '.': \"" + id + "\"");
        }

        // Without display_name the id is turned into words, e.g. "iron_visor" becomes "Iron
        // Visor".
        String displayName = json.optString("display_name", prettifyId(id));
        String translationKey = json.optString("translation_key", "");
        List<String> lore = json.optStringArray("lore", List.of());
        List<String> loreTranslationKeys = json.optStringArray("lore_translation_keys", List.of());
        Identifier icon = json.optResourceLocation("icon", null);

        Identifier creativeTab = null;
        if (json.has("creative_tab")) {
            // Lowercased before parsing, so "Combat" becomes "combat". A value without ':' goes
            // into the pack's own namespace, so "gear" in pack mypack becomes mypack:gear, while
            // "minecraft:combat" is used as written.
            String raw = json.requireString("creative_tab").toLowerCase(Locale.ROOT);
            try {
                creativeTab = raw.contains(":")
                        ? Identifier.parse(raw) : Identifier.fromNamespaceAndPath(namespace, raw);
            } catch (IdentifierException e) {
                throw json.error("creative_tab", "is not a valid tab id: \"" + raw + "\"");
            }
        }

        // The slot has no default, so a file without one is reported as missing a required field.
        ArmorDefinition.Slot slot = json.optEnum("slot", ArmorDefinition.Slot.class, null);
        if (slot == null) throw json.error("slot", "is required: head, chest, legs, feet or none");
        // By default the render part follows the slot by enum name, so slot HEAD renders as Part
        // HEAD, while slot NONE falls back to CHEST. This relies on each other Slot constant
        // having a Part of the same name; otherwise valueOf throws.
        ArmorDefinition.Part renderAs = json.optEnum("render_as", ArmorDefinition.Part.class,
                slot == ArmorDefinition.Slot.NONE ? ArmorDefinition.Part.CHEST
                        : ArmorDefinition.Part.valueOf(slot.name()));

        Identifier model = json.requireResourceLocation("model");
        Identifier texture = json.requireResourceLocation("texture");
        Identifier animation = json.optResourceLocation("animation", null);
        String idleAnimation = json.optString("idle_animation", "");
        // An idle clip name can only be looked up inside an animation file, so naming one without
        // the file is an error rather than a warning.
        if (!idleAnimation.isEmpty() && animation == null) {
            throw json.error("idle_animation", "needs an 'animation' file to play from");
        }
        List<String> hiddenBones = json.optStringArray("hidden_bones", List.of());

        // Starts empty, so an absent field or false hides no skin region.
        Set<ArmorDefinition.SkinRegion> hideSkinLayer = EnumSet.noneOf(ArmorDefinition.SkinRegion.class);
        JsonElement hideRaw = json.get("hide_skin_layer");
        if (hideRaw != null) {
            // true selects every SkinRegion at once; any value that isn't a boolean is read as a
            // list of region names.
            if (hideRaw.isJsonPrimitive() && hideRaw.getAsJsonPrimitive().isBoolean()) {
                if (hideRaw.getAsBoolean()) hideSkinLayer.addAll(EnumSet.allOf(ArmorDefinition.SkinRegion.class));
            } else {
                for (String raw : json.optStringArray("hide_skin_layer", List.of())) {
                    try {
                        // Names are uppercased for the enum lookup, so "Head" and "head" both map
                        // to HEAD. The first unknown name fails the whole file.
                        hideSkinLayer.add(ArmorDefinition.SkinRegion.valueOf(raw.toUpperCase(Locale.ROOT)));
                    } catch (IllegalArgumentException e) {
                        throw json.error("hide_skin_layer",
                                "has unknown region \"" + raw + "\"\n"
                                        + "    valid values: true, false, or a list of head, chest, legs");
                    }
                }
            }
        }

        int armor = json.optInt("armor", 0);
        if (armor < 0 || armor > 100) throw json.error("armor", "must be from 0 to 100");
        float toughness = json.optFloat("toughness", 0f);
        if (toughness < 0) throw json.error("toughness", "must be 0 or greater");
        // A fraction from 0 to 1, not a percentage
        float knockback = json.optFloat("knockback_resistance", 0f);
        if (knockback < 0f || knockback > 1f)
            throw json.error("knockback_resistance", "must be from 0 to 1");
        int durability = json.optInt("durability", 0);
        if (durability < 0) throw json.error("durability", "must be 0 (unbreakable) or greater");
        // 15 is the fallback when enchantability is absent; 0 is accepted.
        int enchantability = json.optInt("enchantability", 15);
        if (enchantability < 0) throw json.error("enchantability", "must be 0 or greater");
        String repairIngredient = json.optString("repair_ingredient", "");
        if (!repairIngredient.isEmpty()) {
            // The leading '#' of a tag is stripped only for this check. The stored string keeps
            // it, so "#minecraft:planks" is validated as minecraft:planks and saved as
            // "#minecraft:planks".
            try {
                Identifier.parse(repairIngredient.startsWith("#") ? repairIngredient.substring(1) : repairIngredient);
            } catch (IdentifierException e) {
                throw json.error("repair_ingredient", "is not an item id or #tag: \"" + repairIngredient + "\"");
            }
        }
        Identifier equipSound = json.optResourceLocation("equip_sound", null);
        boolean fireResistant = json.optBoolean("fire_resistant", false);
        int stackSize = json.optInt("stack_size", 1);
        if (stackSize < 1 || stackSize > 64) throw json.error("stack_size", "must be from 1 to 64");

        List<ArmorDefinition.Attribute> attributes = new ArrayList<>();
        // Entries are checked one by one, and a bad one fails the whole armor file, not just that
        // attribute.
        for (PackJson.Element a : json.optObjectArray("attributes")) {
            // Alternative operation names are accepted as aliases
            String opRaw = a.optString("operation", "add").toLowerCase(Locale.ROOT);
            // Operation falls back to "add" and is lowercased first, so "Add_Value" also maps to
            // ADD.
            ArmorDefinition.Operation op = switch (opRaw) {
                case "add", "addition", "add_value" -> ArmorDefinition.Operation.ADD;
                case "multiply_base", "add_multiplied_base" -> ArmorDefinition.Operation.MULTIPLY_BASE;
                case "multiply_total", "add_multiplied_total" -> ArmorDefinition.Operation.MULTIPLY_TOTAL;
                default -> throw a.error("operation", "has unknown value \"" + opRaw + "\"\n"
                        + "    valid values: add, multiply_base, multiply_total");
            };
            // Checked before optFloat is called, so amount has no real default even though 0f is
            // passed as the fallback below.
            if (!a.hasNumber("amount"))
                throw a.error("amount", "is required and must be a number");
            // The attribute id is read after the amount check, so when both are wrong the amount
            // error is the one reported.
            attributes.add(new ArmorDefinition.Attribute(a.requireResourceLocation("attribute"),
                    a.optFloat("amount", 0f), op));
        }

        // Registered extension blocks, keyed by their field name
        Map<String, Object> extensions = new LinkedHashMap<>();
        // Runs in the map's iteration order. Only blocks present in the file reach their reader,
        // and a null result leaves no entry. An exception from a reader is not caught here and
        // fails the whole armor file.
        for (var extension : PackEngineArmorApi.extensions().entrySet()) {
            PackJson.Element block = json.optElement(extension.getKey());
            if (block == null) continue;
            Object value = extension.getValue().read(namespace, id, block);
            if (value != null) extensions.put(extension.getKey(), value);
        }
        // Prints one warning per unknown top-level key. A key claimed by an extension is exempt
        // even when its reader returned null.
        for (String key : json.keys()) {
            if (!ARMOR_FIELDS.contains(key) && !PackEngineArmorApi.extensions().containsKey(key)) {
                System.err.println("[PackEngine] WARNING — " + json.fileName() + ": unknown field '" + key
                        + "' (ignored; is the mod that reads it installed?)");
            }
        }

        // Parsed after the unknown-key pass, so an invalid baked_icon still fails the file after
        // those warnings have printed.
        BakedIcon bakedIcon = parseBakedIcon(json);
        warnIconOverridesBake(json, icon, bakedIcon);
        // A missing model or texture only produces a warning; the definition is still built and
        // returned.
        warnMissingAsset(assetsRoot, namespace, model, "model", json.fileName());
        warnMissingAsset(assetsRoot, namespace, texture, "texture", json.fileName());
        if (animation != null) warnMissingAsset(assetsRoot, namespace, animation, "animation", json.fileName());

        // Collections are copied or wrapped here so the definition can't be changed through the
        // builders above. The final argument is never null, because a null baked icon is replaced
        // with BakedIcon.DEFAULT.
        return new ArmorDefinition(namespace, id, displayName, translationKey, List.copyOf(lore), List.copyOf(loreTranslationKeys),
                icon, creativeTab, slot, renderAs, model, texture, animation, idleAnimation, List.copyOf(hiddenBones),
                Collections.unmodifiableSet(hideSkinLayer), armor, toughness, knockback, durability, enchantability,
                repairIngredient, equipSound, fireResistant, stackSize, List.copyOf(attributes),
                Collections.unmodifiableMap(extensions), bakedIcon != null ? bakedIcon : BakedIcon.DEFAULT);
    }

    /**
     * Builds an item in stages: basic fields, animation families and their durations, use mode and
     * charges, events, requirements, then third-person settings. The first failed check throws,
     * and loadPack skips the whole file.
     */
    private static ItemDefinition parseItemDefinition(String namespace, Path path, Path assetsRoot) throws IOException {
        PackJson json = PackJson.read(path);

        String id = json.requireString("id");
        String displayName = json.optString("display_name", prettifyId(id));
        String translationKey = json.optString("translation_key", "");
        List<String> lore = json.optStringArray("lore", List.of());
        List<String> loreTranslationKeys = json.optStringArray("lore_translation_keys", List.of());
        // With no type the item is a DEVICE. The type also decides the default use_mode further
        // down.
        ItemType type = json.optEnum("type", ItemType.class, ItemType.DEVICE);
        int stackSize = json.optInt("stack_size", 1);
        if (stackSize < 1 || stackSize > 64) throw json.error("stack_size", "must be from 1 to 64");

        // Unlike armor ids, '/' is allowed here because only fromNamespaceAndPath's own rules
        // apply. This check runs after stack_size, so a file wrong in both reports stack_size.
        try {
            Identifier.fromNamespaceAndPath(namespace, id);
        } catch (IdentifierException e) {
            throw json.error("id", "is not a valid registry path inside namespace '" + namespace + "': \"" + id + "\"");
        }

        Identifier model = json.requireResourceLocation("model");
        Identifier texture = json.requireResourceLocation("texture");
        // Unlike armor, an item must name an animation file, and every stage duration is detected
        // from that file.
        Identifier animation = json.requireResourceLocation("animation");

        // Optional x / up / forward first-person offset
        float[] firstPersonOffset = json.optFloatArray("first_person_offset", 3, null);
        // Optional bone to place the camera at; empty means none
        String cameraBone = json.optString("camera_bone", "");
        // Hide the player's second skin layer while the item is shown
        boolean hideSecondSkinLayer = json.optBoolean("hide_second_skin_layer", false);
        // Mirror the arms to follow the player's handedness; default true
        boolean flipArms = json.optBoolean("flip_arms", true);
        boolean useReturnsToEquip = json.optBoolean("use_returns_to_equip", false);

        // Each family takes a single name or a list. Its first entry becomes the family's primary
        // animation, or "" when the family is empty.
        List<String> useAnimations = animationList(json, "use_animations", "use_animation");
        List<String> idleAnimations = animationList(json, "idle_animations", "idle_animation");
        List<String> equipAnimations = animationList(json, "equip_animations", "equip_animation");
        List<String> unequipAnimations = animationList(json, "unequip_animations", "unequip_animation");
        String useAnimation = first(useAnimations);
        String idleAnimation = first(idleAnimations);
        String equipAnimation = first(equipAnimations);
        String unequipAnimation = first(unequipAnimations);

        // Each stage gets its own length from the animation file, or the family default when it
        // can't be read; use stages "drink" and "burp" at 1.6 s and 0.5 s give [32, 10]. The lists
        // are mutable because primaryDuration may overwrite their first entry.
        List<Integer> useDurations = detectDurations(assetsRoot, animation, namespace, useAnimations, DEFAULT_DURATION);
        List<Integer> equipDurations = detectDurations(assetsRoot, animation, namespace, equipAnimations, DEFAULT_EQUIP_DURATION);
        List<Integer> unequipDurations = detectDurations(assetsRoot, animation, namespace, unequipAnimations, DEFAULT_UNEQUIP_DURATION);
        // An explicit value replaces both the primary duration and the first stage's entry, so
        // "duration": 40 turns the list above into [40, 10]. With no use animations at all, the
        // duration is the 32-tick default.
        int duration = primaryDuration(json, "duration", useDurations, DEFAULT_DURATION);
        int equipDuration = primaryDuration(json, "equip_duration", equipDurations, DEFAULT_EQUIP_DURATION);
        int unequipDuration = primaryDuration(json, "unequip_duration", unequipDurations, DEFAULT_UNEQUIP_DURATION);
        // Checked after detection, so a clip whose animation_length is 0, with no explicit
        // duration, fails here. Equip and unequip may be 0.
        if (duration <= 0) throw json.error("duration", "must be positive");
        if (equipDuration < 0) throw json.error("equip_duration", "must be 0 or greater");
        if (unequipDuration < 0) throw json.error("unequip_duration", "must be 0 or greater");

        // Consumables default to SINGLE_USE; every other type defaults to INFINITE.
        UseMode useMode = json.optEnum("use_mode", UseMode.class,
                type == ItemType.CONSUMABLE ? UseMode.SINGLE_USE : UseMode.INFINITE);
        UseOrder useOrder = json.optEnum("use_order", UseOrder.class, UseOrder.SEQUENTIAL);
        // Without an explicit count, uses equals the number of use animations, and at least 1, so
        // three use_animations give 3 uses.
        int uses = json.optInt("uses", Math.max(1, useAnimations.size()));
        if (uses <= 0) throw json.error("uses", "must be positive");
        // A multiple-use item with only one use is stored as SINGLE_USE, so "use_mode": "multiple"
        // with "uses": 1 ends up single use. The warnings below then test the downgraded mode.
        if (useMode == UseMode.MULTIPLE && uses <= 1) useMode = UseMode.SINGLE_USE;

        // Only a warning; the item still loads with every use animation listed.
        if (useOrder == UseOrder.SEQUENTIAL && useAnimations.size() > 1 && useMode != UseMode.MULTIPLE) {
            System.err.println("[PackEngine] WARNING — " + json.fileName() + ": use_order 'sequential' with multiple use animations"
                    + " requires use_mode 'multiple' (durability). Only the first use animation will play;"
                    + " use use_order 'random' instead, or set use_mode 'multiple' with a 'uses' count.");
        }

        // The item has no charges to step through, so a multi-stage idle/equip/unequip
        // set never advances past the first stage.
        if (useMode != UseMode.MULTIPLE) {
            warnStagesNeedCharges(json, "idle_animations", idleAnimations);
            warnStagesNeedCharges(json, "equip_animations", equipAnimations);
            warnStagesNeedCharges(json, "unequip_animations", unequipAnimations);
        }
        // Parsed before the sounds, because the sounds object may use these extra animation names
        // as keys.
        Map<String, ExtraAnimation> extraAnimations = parseExtraAnimations(json, namespace, assetsRoot, animation);
        // Built-in families (use/equip/unequip) plus this item's extra animation names
        Map<String, Identifier> sounds = parseSounds(json, namespace, extraAnimations.keySet());
        // use_effects and use_events are both read and concatenated in that order, so either
        // spelling works and entries from both are kept.
        List<AnimationEvent> useEvents = parseAnimationEvents(json, namespace, "use_effects", "use_events");
        List<AnimationEvent> equipEvents = parseAnimationEvents(json, namespace, "equip_events");
        List<AnimationEvent> unequipEvents = parseAnimationEvents(json, namespace, "unequip_events");
        // The fallback is -1, so an absent consume_tick and "end" give the same value.
        int consumeTick = parseTimelineTick(json, "consume_tick", -1);
        int cooldown = nonNegative(json, "cooldown", 0);
        String cooldownGroup = json.optString("cooldown_group", "");

        Identifier resultItem = json.optResourceLocation("result_item", null);
        int resultCount = json.optInt("result_count", 1);
        // result_count falls back to 1 and must be at least 1, even when no result_item is set.
        if (resultCount <= 0) throw json.error("result_count", "must be positive");
        boolean consumeInCreative = json.optBoolean("consume_in_creative", false);
        boolean alwaysUse = json.optBoolean("always_use", false);

        UseRequirements requirements = parseRequirements(json);

        Identifier icon = json.optResourceLocation("icon", null);
        Identifier thirdPersonAnimation = json.optResourceLocation("third_person_animation", null);
        List<String> followHead = json.optStringArray("follow_head", List.of());
        // Parsed before follow_head is checked, so a bad third_person block is reported ahead of a
        // bad bone name.
        AutoThirdPerson autoThirdPerson = parseAutoThirdPerson(json);
        // Bone names must match THIRD_PERSON_BONES exactly, including case.
        for (String bone : followHead) {
            if (!THIRD_PERSON_BONES.contains(bone)) {
                throw json.error("follow_head", "has unknown bone \"" + bone + "\"; expected one of " + THIRD_PERSON_BONES);
            }
        }

        // Runs only after every check in this method has passed, so a file that fails never prints
        // asset warnings.
        warnMissingAsset(assetsRoot, namespace, model, "model", json.fileName());
        warnMissingAsset(assetsRoot, namespace, texture, "texture", json.fileName());
        warnMissingAsset(assetsRoot, namespace, animation, "animation", json.fileName());
        // The third-person animation file is only looked up when one is named.
        if (thirdPersonAnimation != null) warnMissingAsset(assetsRoot, namespace, thirdPersonAnimation, "third_person_animation", json.fileName());

        // The event lists are already unmodifiable from parseAnimationEvents, so only the string
        // and duration lists are copied here. The sounds map is passed as parseSounds built it.
        return new ItemDefinition(id, displayName, translationKey, List.copyOf(lore), List.copyOf(loreTranslationKeys),
                type, stackSize, model, texture, animation, firstPersonOffset, cameraBone, hideSecondSkinLayer, flipArms,
                idleAnimation, useAnimation, equipAnimation, unequipAnimation, useReturnsToEquip, useMode, uses,
                List.copyOf(useAnimations), List.copyOf(useDurations), useOrder,
                List.copyOf(idleAnimations), List.copyOf(equipAnimations), List.copyOf(equipDurations),
                List.copyOf(unequipAnimations), List.copyOf(unequipDurations),
                useEvents, equipEvents, unequipEvents, consumeTick, cooldown, cooldownGroup,
                resultItem, resultCount,
                consumeInCreative, alwaysUse, requirements, duration, equipDuration, unequipDuration,
                sounds, extraAnimations, icon, thirdPersonAnimation, List.copyOf(followHead), autoThirdPerson);
    }

    // Bone names accepted by follow_head
    public static final List<String> THIRD_PERSON_BONES =
            List.of("head", "body", "right_arm", "left_arm", "right_leg", "left_leg");

    /**
     * Keys recognised inside a third_person object. Any other key prints a warning but doesn't
     * fail the item.
     */
    private static final Set<String> AUTO_THIRD_PERSON_FIELDS =
            Set.of("mode", "hand", "max_offset", "follow_pitch", "item_scale", "max_item_length",
                   "two_handed", "hidden_bones", "item_scale_factor", "item_offset");

    /**
     * Returns null for no automatic third-person pose: absent, JSON null, "none", or an object
     * whose mode is "none". The plain string "auto" returns AutoThirdPerson.DEFAULT without
     * reading anything else.
     */
    private static AutoThirdPerson parseAutoThirdPerson(PackJson json) {
        JsonElement raw = json.get("third_person");
        if (raw == null || raw.isJsonNull()) return null;
        if (raw.isJsonPrimitive() && raw.getAsJsonPrimitive().isString()) {
            String mode = raw.getAsString();
            if (mode.equals("auto")) return AutoThirdPerson.DEFAULT;
            if (mode.equals("none")) return null;
            throw json.error("third_person",
                    "has unknown mode \"" + mode + "\"; expected \"auto\" or \"none\"");
        }
        if (!raw.isJsonObject())
            throw json.error("third_person",
                    "must be \"auto\" or an object { \"mode\": \"auto\", ... }");

        PackJson.Element element = json.optElement("third_person");
        // Unknown keys are checked before mode, so an object with "mode": "none" still warns about
        // stray keys.
        for (String key : raw.getAsJsonObject().keySet())
            if (!AUTO_THIRD_PERSON_FIELDS.contains(key))
                System.err.println("[PackEngine] WARNING — " + json.fileName()
                        + ": unknown field 'third_person." + key
                        + "' (ignored; expected one of " + AUTO_THIRD_PERSON_FIELDS + ")");

        String mode = element.optString("mode", "auto");
        if (mode.equals("none")) return null;
        if (!mode.equals("auto"))
            throw element.error("mode", "has unknown value \"" + mode + "\"; expected \"auto\" or \"none\"");

        String hand = element.optString("hand", "right");
        if (!hand.equals("right") && !hand.equals("left"))
            throw element.error("hand", "must be \"right\" or \"left\"");

        float maxOffset = element.optFloat("max_offset", AutoThirdPerson.DEFAULT_MAX_OFFSET);
        if (maxOffset < 0) throw element.error("max_offset", "must not be negative");

        float followPitch = element.optFloat("follow_pitch", AutoThirdPerson.DEFAULT_FOLLOW_PITCH);
        if (followPitch < 0 || followPitch > 1)
            throw element.error("follow_pitch", "must be between 0 and 1");

        // NaN marks an automatic scale. It stays NaN when item_scale is absent or "auto", and
        // becomes the given positive number otherwise.
        float itemScale = Float.NaN;
        JsonElement scale = element.get("item_scale");
        if (scale != null && !isString(scale, "auto")) {
            // Anything that is neither the string "auto" nor a number is rejected before a value
            // is read.
            if (!element.hasNumber("item_scale"))
                throw element.error("item_scale", "must be a number or \"auto\"");
            itemScale = element.optFloat("item_scale", 1f);
            if (itemScale <= 0) throw element.error("item_scale", "must be positive");
        }

        float maxItemLength = element.optFloat("max_item_length", AutoThirdPerson.DEFAULT_MAX_ITEM_LENGTH);
        if (maxItemLength <= 0) throw element.error("max_item_length", "must be positive");

        // Three states: true, false, or null for automatic, which is what both an absent field and
        // "auto" produce.
        Boolean twoHanded = null;
        JsonElement two = element.get("two_handed");
        if (two != null && two.isJsonPrimitive() && two.getAsJsonPrimitive().isBoolean()) twoHanded = two.getAsBoolean();
        else if (two != null && !isString(two, "auto"))
            throw element.error("two_handed", "must be true, false or \"auto\"");

        float itemScaleFactor = element.optFloat("item_scale_factor", 1.0f);
        if (itemScaleFactor <= 0) throw element.error("item_scale_factor", "must be positive");

        // Without item_offset the offset is three zeros.
        float[] itemOffset = element.optFloatArray("item_offset", 3, new float[3]);
        return new AutoThirdPerson(
                hand.equals("left"),          // left_handed
                maxOffset,                    // max_offset
                followPitch,                  // follow_pitch
                itemScale,                    // item_scale
                maxItemLength,                // max_item_length
                twoHanded,                    // two_handed: null means "auto" mode
                List.copyOf(element.optStringArray("hidden_bones", List.of())),
                itemScaleFactor,              // item_scale_factor
                itemOffset);                  // item_offset
    }

    /**
     * An exact, case-sensitive match against a JSON string, so "Auto" is not taken as "auto".
     */
    private static boolean isString(JsonElement element, String value) {
        return element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()
                && element.getAsString().equals(value);
    }

    // Custom named animations beyond the built-in families
    private static Map<String, ExtraAnimation> parseExtraAnimations(PackJson json, String namespace,
                                                                    Path assetsRoot, Identifier animationFile) {
        List<PackJson.Element> entries = json.optObjectArray("extra_animations");
        // An item without extra_animations gets the shared empty Map.of().
        if (entries.isEmpty()) return Map.of();

        Map<String, ExtraAnimation> out = new LinkedHashMap<>();
        for (PackJson.Element entry : entries) {
            // Lowercased before every check, so "Spin" and "spin" are the same name and the second
            // is rejected as a duplicate, while "Use" hits the reserved list.
            String name = entry.requireString("name").toLowerCase(Locale.ROOT);
            if (RESERVED_ANIMATION_NAMES.contains(name)) {
                throw entry.error("name", "is a built-in animation family and cannot be reused: \"" + name
                        + "\"\n    reserved names: " + String.join(", ", RESERVED_ANIMATION_NAMES));
            }
            // Anything outside a to z, digits and '_' is refused, e.g. "spin-fast" fails on the
            // '-'.
            if (!name.matches("[a-z0-9_]+")) {
                throw entry.error("name", "may only contain lowercase letters, digits and underscores: \"" + name + "\"");
            }
            if (out.containsKey(name)) {
                throw entry.error("name", "is declared more than once: \"" + name + "\"");
            }

            // The clip name defaults to the animation's own name
            String clip = entry.optString("animation", name);
            if (clip.isBlank()) throw entry.error("animation", "must not be empty");
            // An explicit duration wins. Otherwise the clip's length is looked up in the item's
            // animation file, with the 32-tick default when it can't be found; a 2.5-second clip
            // gives 50 ticks.
            int duration = entry.has("duration")
                    ? entry.optInt("duration", DEFAULT_DURATION)
                    : orDefault(detectAnimationTicks(assetsRoot, animationFile, namespace, clip), DEFAULT_DURATION);
            if (duration <= 0) throw entry.error("duration", "must be positive");

            // Same shape as the item's other event lists
            List<AnimationEvent> events = parseAnimationEvents(entry.optObjectArray("events"), namespace);
            out.put(name, new ExtraAnimation(name, clip, duration, events));
        }
        return Collections.unmodifiableMap(out);
    }

    // Animation stages are declared with a single *_animation or a list at
    // *_animations; the list wins when both are present
    private static List<String> animationList(PackJson json, String arrayKey, String singleKey) {
        // When arrayKey is present, its list is used even if singleKey is also set. With neither,
        // the result is empty.
        return json.optStringArray(arrayKey, json.optStringArray(singleKey, List.of()));
    }

    private static String first(List<String> animations) {
        // "" stands for no animation in that family.
        return animations.isEmpty() ? "" : animations.get(0);
    }

    // Each stage reads its own animation length from the GeckoLib file, falling
    // back to the given default when it can't be detected.
    private static List<Integer> detectDurations(Path assetsRoot, Identifier animationFile, String namespace,
                                                 List<String> animations, int fallback) {
        // One entry per stage in the same order as the names, so index i holds stage i's length.
        // The list stays mutable for primaryDuration.
        List<Integer> durations = new ArrayList<>(animations.size());
        for (String anim : animations) {
            durations.add(orDefault(detectAnimationTicks(assetsRoot, animationFile, namespace, anim), fallback));
        }
        return durations;
    }

    /**
     * Takes the family's main duration from an explicit key, else from the first detected stage,
     * else the fallback. An explicit key also overwrites stage 0 in place so both agree: equip
     * stages detected as [12, 8] with "equip_duration": 0 become [0, 8] and 0 is returned.
     */
    private static int primaryDuration(PackJson json, String key, List<Integer> durations, int fallback) {
        if (json.has(key)) {
            int explicit = json.optInt(key, fallback);
            if (!durations.isEmpty()) durations.set(0, explicit);
            return explicit;
        }
        return durations.isEmpty() ? fallback : durations.get(0);
    }

    // Stages advance with charges, so every stage after the first is
    // unreachable without charges to walk through.
    private static void warnStagesNeedCharges(PackJson json, String key, List<String> animations) {
        // With one stage or none there is nothing to advance through, so nothing is printed.
        if (animations.size() <= 1) return;
        System.err.println("[PackEngine] WARNING — " + json.fileName() + ": '" + key + "' lists "
                + animations.size() + " animations, but the item has no charges to advance through them."
                + " Only the first will ever play — set use_mode 'multiple' with a 'uses' count to stage them.");
    }

    /**
     * Concatenates the object arrays of all the given fields, in argument order, and parses them
     * as one list.
     */
    private static List<AnimationEvent> parseAnimationEvents(PackJson json, String namespace, String... fields) {
        List<PackJson.Element> entries = new ArrayList<>();
        for (String field : fields) entries.addAll(json.optObjectArray(field));
        return parseAnimationEvents(entries, namespace);
    }

    private static List<AnimationEvent> parseAnimationEvents(List<PackJson.Element> entries, String namespace) {
        // Empty input returns the shared List.of() without allocating.
        if (entries.isEmpty()) return List.of();

        List<AnimationEvent> effects = new ArrayList<>(entries.size());
        for (PackJson.Element entry : entries) {
            // Lowercased first, so "Heal" selects the heal case. The same lowercased value is the
            // one addon types are looked up by.
            String type = entry.requireString("type").toLowerCase(Locale.ROOT);
            // Timing is parsed before the type switch, so a timing mistake is reported even for an
            // unknown type.
            EventTiming timing = parseEventTiming(entry);
            // "animations" falls back to "animation", and Set.copyOf collapses duplicate names.
            Set<String> animations = Set.copyOf(entry.optStringArray("animations", entry.optStringArray("animation", List.of())));
            EventTarget target = entry.optEnum("target", EventTarget.class, EventTarget.SELF);

            UseAction action;
            switch (type) {
                case "heal" -> {
                    float amount = entry.optFloat("amount", 0f);
                    // Zero is rejected as well as negatives, so every heal entry carries a
                    // positive amount.
                    if (amount <= 0) {
                        throw entry.error("amount", "must be a positive number of half-hearts (2 = one heart)");
                    }
                    action = new HealEvent(amount);
                }
                case "effect" -> {
                    Identifier effect = entry.requireResourceLocation("effect");
                    // Ten seconds unless set
                    int effectTicks = entry.optInt("duration", DEFAULT_EFFECT_DURATION);
                    if (effectTicks <= 0) {
                        throw entry.error("duration", "must be a positive number of ticks (20 = one second)");
                    }
                    int amplifier = entry.optInt("amplifier", 0);
                    if (amplifier < 0) {
                        throw entry.error("amplifier", "must be 0 or greater (0 = level I)");
                    }
                    // "visible" is the default for both show_particles and show_icon
                    boolean visible = entry.optBoolean("visible", true);
                    // The mode falls back to VANILLA when not given.
                    action = new MobEffectEvent(effect, effectTicks, amplifier,
                            entry.optBoolean("ambient", false),
                            entry.optBoolean("show_particles", visible),
                            entry.optBoolean("show_icon", visible),
                            entry.optEnum("mode", MobEffectEvent.Mode.class, MobEffectEvent.Mode.VANILLA));
                }
                case "remove_effect" -> action = new RemoveEffectEvent(
                        entry.requireResourceLocation("effect"));
                case "clear_effects" -> action = new ClearEffectsEvent(
                        entry.optEnum("category", ClearEffectsEvent.Category.class, ClearEffectsEvent.Category.ALL));
                // Both values may be 0, so a food entry with neither field set is accepted.
                case "food" -> {
                    int nutrition = entry.optInt("nutrition", 0);
                    float saturation = entry.optFloat("saturation", 0f);
                    if (nutrition < 0) throw entry.error("nutrition", "must be 0 or greater");
                    if (saturation < 0) throw entry.error("saturation", "must be 0 or greater");
                    action = new FoodEvent(nutrition, saturation);
                }
                case "damage" -> {
                    float amount = entry.optFloat("amount", 0f);
                    if (amount <= 0) throw entry.error("amount", "must be positive");
                    action = new DamageEvent(amount,
                            entry.optEnum("source", DamageEvent.Source.class, DamageEvent.Source.GENERIC));
                }
                case "extinguish" -> action = new ExtinguishEvent();
                // Unlike heal and damage, an absorption amount of 0 is allowed; the mode falls
                // back to ADD.
                case "absorption" -> {
                    float amount = entry.optFloat("amount", 0f);
                    if (amount < 0) throw entry.error("amount", "must be 0 or greater");
                    action = new AbsorptionEvent(amount,
                            entry.optEnum("mode", AbsorptionEvent.Mode.class, AbsorptionEvent.Mode.ADD));
                }
                case "command" -> {
                    // Permission falls back to 2 and must be from 0 to 4. The command text is
                    // required and stored as written.
                    int permission = entry.optInt("permission", 2);
                    if (permission < 0 || permission > 4) {
                        throw entry.error("permission", "must be from 0 to 4");
                    }
                    action = new CommandEvent(entry.requireString("command"), permission);
                }
                case "sound" -> {
                    // Names without ':' resolve in the pack's own namespace
                    String raw = entry.requireString("sound");
                    Identifier sound;
                    try {
                        // In pack mypack, "item_use" becomes mypack:item_use, while
                        // "minecraft:block.note_block.bell" is parsed as it stands.
                        sound = raw.indexOf(':') >= 0 ? Identifier.parse(raw)
                                : Identifier.fromNamespaceAndPath(namespace, raw);
                    } catch (IdentifierException e) {
                        throw entry.error("sound", "is not a valid sound resource location: \"" + raw + "\"");
                    }
                    float volume = entry.optFloat("volume", 1f);
                    float pitch = entry.optFloat("pitch", 1f);
                    // Volume may be 0; pitch must be above 0.
                    if (volume < 0) throw entry.error("volume", "must be 0 or greater");
                    if (pitch <= 0) throw entry.error("pitch", "must be positive");
                    action = new PlaySoundEvent(sound, volume, pitch);
                }
                default -> {
                    // Addon-registered action types; failures and null
                    // returns are both reported as errors in the item's JSON
                    try {
                        // The registry receives the entry's whole raw JSON object, including its
                        // type, timing and target keys.
                        action = UseActionRegistry.create(type, entry.rawObject());
                    } catch (Exception e) {
                        throw entry.error("type", "custom action \"" + type
                                + "\" failed to parse: " + e.getMessage());
                    }
                    // Null means no addon claimed the type. The message lists the built-in types,
                    // plus addon ids when any are registered.
                    if (action == null) {
                        String custom = UseActionRegistry.registeredIds().isEmpty() ? ""
                                : "\n    registered addon values: " + String.join(", ", UseActionRegistry.registeredIds());
                        throw entry.error("type", "has unknown value \"" + type + "\"\n"
                                + "    built-in values: heal, effect, remove_effect, clear_effects, food, damage,"
                                + " extinguish, absorption, command, sound" + custom);
                    }
                }
            }
            // Each event pairs its timing, action, animation filter and target. The loop stops at
            // the first bad entry, and the whole file fails.
            effects.add(new AnimationEvent(timing, action, animations, target));
        }
        // Returned unmodifiable, so callers can keep it without copying.
        return List.copyOf(effects);
    }

    private static EventTiming parseEventTiming(PackJson.Element entry) {
        // With a timing key, "end" fires once at END and forbids tick fields, while "ticks" (or
        // "tick") builds a from/to/interval window and forbids a single tick.
        if (entry.has("timing")) {
            String mode = entry.requireString("timing").toLowerCase(Locale.ROOT);
            switch (mode) {
                case "end" -> {
                    if (entry.has("tick") || entry.has("from") || entry.has("to")
                            || entry.has("interval")) {
                        throw entry.error("timing", "value \"end\" cannot be combined with tick/from/to/interval");
                    }
                    return EventTiming.once(EventTiming.END);
                }
                case "ticks", "tick" -> {
                    if (entry.has("tick")) {
                        throw entry.error("tick", "cannot be combined with timing \"ticks\"; use from/to instead");
                    }
                    return parseTickWindow(entry);
                }
                default -> throw entry.error("timing", "has unknown value \"" + mode + "\"\n"
                        + "    valid values: end, ticks");
            }
        }
        // Without timing and without window fields, the event fires once, at "tick" or at END when
        // tick is absent: {"tick": 5} fires at tick 5, and {} fires at END.
        if (!entry.has("from") && !entry.has("to") && !entry.has("interval")) {
            return EventTiming.once(parseTimelineTick(entry, "tick", EventTiming.END));
        }
        // A single tick can't be mixed with from, to or interval.
        if (entry.has("tick")) throw entry.error("tick", "cannot be combined with from/to/interval timing");
        return parseTickWindow(entry);
    }

    private static EventTiming parseTickWindow(PackJson.Element entry) {
        // Absent values give from 0, to END and interval 1, so {"from": 10, "interval": 5} gives
        // EventTiming(10, END, 5).
        int from = parseTimelineTick(entry, "from", 0);
        int to = parseTimelineTick(entry, "to", EventTiming.END);
        int interval = entry.optInt("interval", 1);
        if (interval <= 0) throw entry.error("interval", "must be positive");
        // Order is only compared between two real ticks. END on either side skips the check, so
        // "from": "end" with "to": 5 is accepted.
        if (to != EventTiming.END && from != EventTiming.END && to < from) throw entry.error("to", "must be at or after from");
        return new EventTiming(from, to, interval);
    }

    /**
     * Takes a non-negative number, or the string "end" mapped to EventTiming.END. An absent field
     * returns the caller's fallback.
     */
    private static int parseTimelineTick(PackJson.Element entry, String field, int fallback) {
        if (!entry.has(field)) return fallback;
        if (entry.hasStringValue(field, "end")) return EventTiming.END;
        if (!entry.hasNumber(field)) throw entry.error(field, "must be a non-negative whole number or \"end\"");
        int value = entry.optInt(field, fallback);
        if (value < 0) throw entry.error(field, "must be 0 or greater");
        return value;
    }

    // Top-level tick field; "end" is read as -1
    private static int parseTimelineTick(PackJson json, String field, int fallback) {
        if (!json.has(field)) return fallback;
        if (json.hasStringValue(field, "end")) return -1;
        // Strings other than "end" and negative numbers are both rejected, so -1 can only come
        // from "end" or the fallback.
        if (!json.hasNumber(field)) throw json.error(field, "must be a non-negative whole number or \"end\"");
        int tick = json.optInt(field, fallback);
        if (tick < 0) throw json.error(field, "must be 0 or greater");
        return tick;
    }

    /**
     * Reads an int that may not be negative, for fields with no upper bound such as cooldown.
     */
    private static int nonNegative(PackJson json, String field, int fallback) {
        int value = json.optInt(field, fallback);
        if (value < 0) throw json.error(field, "must be 0 or greater");
        return value;
    }

    private static UseRequirements parseRequirements(PackJson json) {
        JsonObject object = json.optObject("requirements");
        // An item without a requirements object gets UseRequirements.NONE.
        if (object == null) return UseRequirements.NONE;
        float minMissingHealth = nestedFloat(json, object, "min_missing_health", 0f);
        int minMissingFood = nestedInt(json, object, "min_missing_food", 0);
        // Checked after both are read: missing food is bounded by 20, missing health only from
        // below.
        if (minMissingHealth < 0) throw json.error("requirements", "'min_missing_health' must be 0 or greater");
        if (minMissingFood < 0 || minMissingFood > 20)
            throw json.error("requirements", "'min_missing_food' must be from 0 to 20");
        Set<Identifier> required = nestedResourceSet(json, object, "required_effects");
        Set<Identifier> forbidden = nestedResourceSet(json, object, "forbidden_effects");
        // Null when absent, which keeps "no condition set" apart from false.
        Boolean onFire = nestedBoolean(json, object, "on_fire", null);
        String failureMessage = nestedString(json, object, "failure_message", "");
        String failureTranslationKey = nestedString(json, object, "failure_translation_key", "");
        return new UseRequirements(minMissingHealth, minMissingFood, required, forbidden,
                onFire, failureMessage, failureTranslationKey);
    }

    // Strict nested readers: every mistake names the requirements block, and a
    // numeric threshold can never arrive as a silently-truncated string
    private static float nestedFloat(PackJson owner, JsonObject object, String key, float fallback) {
        JsonElement value = object.get(key);
        // A JSON null and an absent key both give the fallback.
        if (value == null || value.isJsonNull()) return fallback;
        if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber())
            throw owner.error("requirements", "'" + key + "' must be a number");
        return value.getAsFloat();
    }

    private static int nestedInt(PackJson owner, JsonObject object, String key, int fallback) {
        JsonElement value = object.get(key);
        if (value == null || value.isJsonNull()) return fallback;
        if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isNumber())
            throw owner.error("requirements", "'" + key + "' must be a whole number");
        // Range AND fraction in one check — narrowing before the range check
        // wraps "min_missing_food": 2147483648 around as well as truncating 1.5
        try {
            // A whole value written with a decimal point still passes, so 20.0 reads as 20, while
            // 1.5 and 2147483648 land in the catch.
            return value.getAsBigDecimal().intValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            throw owner.error("requirements",
                    "'" + key + "' must be a whole number in the 32-bit integer range");
        }
    }

    private static Boolean nestedBoolean(PackJson owner, JsonObject object, String key, Boolean fallback) {
        JsonElement value = object.get(key);
        if (value == null || value.isJsonNull()) return fallback;
        if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isBoolean())
            throw owner.error("requirements", "'" + key + "' must be true or false");
        return value.getAsBoolean();
    }

    private static String nestedString(PackJson owner, JsonObject object, String key, String fallback) {
        JsonElement value = object.get(key);
        if (value == null || value.isJsonNull()) return fallback;
        if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString())
            throw owner.error("requirements", "'" + key + "' must be a string");
        return value.getAsString();
    }

    // A single id reads as a one-element set; a list is accepted too
    private static Set<Identifier> nestedResourceSet(PackJson owner, JsonObject object, String key) {
        JsonElement value = object.get(key);
        if (value == null || value.isJsonNull()) return Set.of();
        List<String> values = new ArrayList<>();
        // A single string becomes a one-element list.
        if (value.isJsonPrimitive() && value.getAsJsonPrimitive().isString()) {
            values.add(value.getAsString());
        } else if (value.isJsonArray()) {
            for (JsonElement element : value.getAsJsonArray()) {
                if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
                    values.add(element.getAsString());
                } else {
                    // The first element that isn't a string fails the whole requirements block.
                    throw owner.error("requirements", "'" + key + "' must contain only strings");
                }
            }
        } else {
            throw owner.error("requirements", "'" + key + "' must be a string or array of strings");
        }
        Set<Identifier> out = new LinkedHashSet<>();
        for (String raw : values) {
            try {
                // A bare name parses into Minecraft's default namespace, so "regeneration" becomes
                // minecraft:regeneration.
                out.add(Identifier.parse(raw));
            } catch (IdentifierException e) {
                throw owner.error("requirements", "'" + key + "' contains invalid resource location \"" + raw + "\"");
            }
        }
        // Duplicates collapse in the LinkedHashSet, and Set.copyOf then returns an unmodifiable
        // set.
        return Set.copyOf(out);
    }

    // The item's "sounds" object: sound names without ':' resolve into the
    // pack's own namespace; blank names are skipped.
    //
    // Keys must be one of SOUND_FAMILIES, or one registered by an ExtraAnimation
    private static Map<String, Identifier> parseSounds(PackJson json, String namespace,
                                                       Set<String> extraAnimationNames) {
        JsonObject sounds = json.optObject("sounds");
        // An item without a sounds object gets an empty map.
        if (sounds == null) return Map.of();
        Map<String, Identifier> out = new LinkedHashMap<>();
        for (var entry : sounds.entrySet()) {
            String key = entry.getKey();
            // Keys are matched case-sensitively against the built-in families and this item's
            // extra animation names, which parseExtraAnimations has already lowercased.
            if (!SOUND_FAMILIES.contains(key) && !extraAnimationNames.contains(key)) {
                String valid = String.join(", ", SOUND_FAMILIES);
                if (!extraAnimationNames.isEmpty()) valid += ", " + String.join(", ", extraAnimationNames);
                throw json.error("sounds", "contains unknown animation family '" + key
                        + "' (valid values: " + valid + ")");
            }
            JsonElement value = entry.getValue();
            if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString()) {
                throw json.error(key, "(inside 'sounds') must be the name of an .ogg in the pack's sounds/ folder");
            }
            String name = value.getAsString();
            // A blank value leaves that family without an entry instead of failing, so "use": ""
            // is the same as leaving use out.
            if (name.isBlank()) continue;
            try {
                // In pack mypack, "item_use" maps to mypack:item_use.
                out.put(key, name.indexOf(':') >= 0 ? Identifier.parse(name)
                        : Identifier.fromNamespaceAndPath(namespace, name));
            } catch (IdentifierException e) {
                throw json.error(key, "(inside 'sounds') is not a valid sound name: \"" + name + "\"\n"
                        + "    (use a plain .ogg base name like \"item_use\", or namespace:name)");
            }
        }
        // Entries stay in the order their keys appear in the JSON.
        return out;
    }

    // Only assets in the pack's own namespace are checked; a missing file is
    // a warning, not an error
    private static void warnMissingAsset(Path assetsRoot, String namespace, Identifier ref, String label,
                                          String fileName) {
        // References into any other namespace are not looked up at all.
        if (!ref.getNamespace().equals(namespace)) return;
        // mypack:textures/item/visor.png resolves to <assetsRoot>/textures/item/visor.png.
        Path file = resolveAssetPath(assetsRoot, ref.getPath());
        if (!Files.isRegularFile(file)) {
            System.err.println("[PackEngine] WARNING — " + fileName + ": " + label + " file not found for '" + ref + "'");
            System.err.println("    expected at: " + file);
        }
    }

    // The animation name is a key (or a key suffix after '.') inside the
    // GeckoLib file's "animations" object; its length is given in seconds.
    // Null when it can't be found or read, so the caller uses its fallback
    private static Integer detectAnimationTicks(Path assetsRoot, Identifier animationFile, String namespace,
                                                String animationName) {
        // A blank name, a file in another namespace, or a missing file each return null before any
        // file is read.
        if (animationName == null || animationName.isBlank()) return null;
        if (!animationFile.getNamespace().equals(namespace)) return null;
        Path file = resolveAssetPath(assetsRoot, animationFile.getPath());
        if (!Files.isRegularFile(file)) return null;

        try (InputStreamReader reader = new InputStreamReader(Files.newInputStream(file))) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            JsonObject anims = root.getAsJsonObject("animations");
            if (anims == null) return null;

            for (var entry : anims.entrySet()) {
                String key = entry.getKey();
                // Matching the exact key or a "." suffix lets "drink" find a key such as
                // "animation.bottle.drink". The first matching key in the file's order decides.
                if (!key.equals(animationName) && !key.endsWith("." + animationName)) continue;
                JsonObject anim = entry.getValue().getAsJsonObject();
                // A matching clip without animation_length ends the search with null, even if a
                // later key would also match.
                if (!anim.has("animation_length")) return null;
                double seconds = anim.get("animation_length").getAsDouble();
                // Seconds times 20, rounded: 1.6 s gives 32 ticks, and 1.23 s gives 24.6, rounded
                // to 25.
                return (int) Math.round(seconds * 20.0);
            }
        } catch (Exception e) {
            // Read or parse failures are printed but not counted in errorCount, and the caller
            // falls back to its default.
            System.err.println("[PackEngine] Could not auto-detect animation length from '"
                    + file.getFileName() + "': " + e.getMessage());
        }
        return null;
    }

    // Resolves a resource path segment by segment under the asset root,
    // skipping empty segments
    private static Path resolveAssetPath(Path assetsRoot, String resourcePath) {
        // Building the path from single names keeps it independent of the filesystem's separator,
        // so one code path serves folders and zip filesystems; "models//item.json" resolves as
        // models/item.json.
        Path result = assetsRoot;
        for (String segment : resourcePath.split("/")) {
            if (!segment.isEmpty()) result = result.resolve(segment);
        }
        return result;
    }

    private static int orDefault(Integer value, int fallback) {
        return value != null ? value : fallback;
    }

    // "dj_booth" to "Dj Booth". display_name in the json still wins over this.
    private static String prettifyId(String id) {
        // Hyphens count as underscores, so "dj-booth_mk2" becomes "Dj Booth Mk2".
        String[] words = id.replace('-', '_').split("_");
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            // Runs of separators leave empty pieces that are skipped, so "a__b" gives "A B"
            // without a double space.
            if (word.isEmpty()) continue;
            if (sb.length() > 0) sb.append(' ');
            sb.append(Character.toUpperCase(word.charAt(0)));
            // Only the first letter is changed and the rest keeps its case, so "TNT_box" gives
            // "TNT Box".
            if (word.length() > 1) sb.append(word.substring(1));
        }
        // An id made only of separators, such as "_", yields no words and is returned unchanged.
        return sb.length() > 0 ? sb.toString() : id;
    }
}
