package com.brarira.packengine;

import com.brarira.packengine.common.init.PackEngineItems;
import com.brarira.packengine.compat.legendarysurvivaloverhaul.LegendarySurvivalOverhaulCompat;
import com.brarira.packengine.pack.definition.ArmorDefinition;
import com.brarira.packengine.pack.definition.ItemDefinition;
import com.brarira.packengine.pack.loader.PackEnginePackLoader;
import com.brarira.packengine.pack.resource.PackEngineExternalResourcePack;
import com.brarira.packengine.pack.resource.PackEngineVirtualPack;

import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackLocationInfo;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackSelectionConfig;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackCompatibility;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.world.flag.FeatureFlagSet;

import org.jetbrains.annotations.Nullable;

public final class PackEngine {

    public static final String MODID = "packengine";

    /** Suffix appended to a pack item's id for its flat GUI icon model. */
    public static final String ICON_MODEL_SUFFIX = "_icon";

    private static boolean packsLoaded = false;

    private PackEngine() {
    }

    /** Registers compat actions. */
    public static void init() {
        LegendarySurvivalOverhaulCompat.registerActions();
    }

    /** Loads the pack definitions and creates their items. Runs once. */
    public static synchronized void ensurePacksLoaded() {
        if (packsLoaded) {
            return;
        }
        // The flag is set before loading, so a failed load is never retried. A nested call from
        // the loader on the same thread returns at once, because the monitor is reentrant.
        packsLoaded = true;
        // Definitions must load before items are created from them.
        PackEnginePackLoader.load();
        PackEngineItems.createPackItems();
    }

    /**
     * The resource packs the client mounts: a built-in pack synthesizing the item model stubs and flat GUI icon
     * models, plus a pack serving the external pack folders when any exist. Also loads the definitions so the
     * external folders are known.
     */
    public static List<Pack> clientPacks() {
        // Loading first fills in the external roots read below.
        ensurePacksLoaded();
        List<Pack> packs = new ArrayList<>(2);
        packs.add(clientPack("packengine:builtin_models", "PackEngine Model Stubs", "PackEngine model stubs",
                location -> new PackEngineVirtualPack(location, PackType.CLIENT_RESOURCES, PackEngine::itemModelStubs)));
        Map<String, Path> roots = PackEnginePackLoader.getExternalRoots();
        // The external pack is only mounted when at least one pack folder exists, so the list
        // holds one or two packs.
        if (!roots.isEmpty()) {
            packs.add(clientPack("packengine:external_packs", "PackEngine Packs", "PackEngine external packs",
                    location -> new PackEngineExternalResourcePack(location, roots)));
        }
        return packs;
    }

    private static Pack clientPack(String id, String title, String description,
                                   Function<PackLocationInfo, PackResources> open) {
        PackLocationInfo location = new PackLocationInfo(id, Component.literal(title), PackSource.DEFAULT,
                Optional.empty());
        // Both open paths build the same resources; the metadata passed to openFull is not used.
        Pack.ResourcesSupplier resources = new Pack.ResourcesSupplier() {
            @Override
            public PackResources openPrimary(PackLocationInfo info) {
                return open.apply(info);
            }

            @Override
            public PackResources openFull(PackLocationInfo info, Pack.Metadata metadata) {
                return open.apply(info);
            }
        };
        Pack.Metadata metadata = new Pack.Metadata(Component.literal(description), PackCompatibility.COMPATIBLE,
                FeatureFlagSet.of(), List.of());
        // Required, placed at the top and fixed there, so users cannot disable or reorder these
        // packs.
        return new Pack(location, resources, metadata, new PackSelectionConfig(true, Pack.Position.TOP, true));
    }

    /**
     * Renders as "packengine:geo" inside the stub JSON.
     */
    public static final Identifier GEO_MODEL_TYPE = Identifier.fromNamespaceAndPath(MODID, "geo");
    public static final Identifier ARMOR_MODEL_TYPE = Identifier.fromNamespaceAndPath(MODID, "armor");

    /**
     * The built-in pack's contents: for each pack item, an item-definition stub (custom model type) and, when the
     * item has an icon, the flat GUI icon model, in the items/ and models/item/ layout of a resource pack.
     */
    private static Map<Identifier, byte[]> itemModelStubs() {
        Map<Identifier, byte[]> stubs = new HashMap<>();
        // For example, {"type":"packengine:geo"}.
        String geo = "{\"type\":\"" + GEO_MODEL_TYPE + "\"}";
        for (Identifier id : PackEngineItems.getPackItemIds()) {
            ItemDefinition definition = PackEngineItems.definitionFor(id);
            // An item with no definition gets a stub without an icon.
            putItem(stubs, id, geo, definition == null ? null : definition.icon());
        }
        // Pack armor uses the same item-definition stubs, with the armor model type.
        String armor = "{\"type\":\"" + ARMOR_MODEL_TYPE + "\"}";
        // Armor entries are written after items, so an armor id equal to an item id replaces that
        // item's files in the map.
        for (Identifier id : PackEngineItems.getArmorIds()) {
            ArmorDefinition definition = PackEngineItems.armorDefinitionFor(id);
            putItem(stubs, id, armor, definition == null ? null : definition.icon());
        }
        return stubs;
    }

    /**
     * For id "foo:bar" with an icon, this writes foo:models/item/bar_icon.json and
     * foo:items/bar.json. The GUI case points at "foo:item/bar_icon", and every other display
     * context falls back to the custom model type.
     */
    private static void putItem(Map<Identifier, byte[]> stubs, Identifier id, String model,
            @Nullable Identifier icon) {
        if (icon != null) {
            String iconModel = id.getNamespace() + ":item/" + id.getPath() + ICON_MODEL_SUFFIX;
            put(stubs, id.getNamespace(), "models/item/" + id.getPath() + ICON_MODEL_SUFFIX, flatIconModel(icon));
            model = "{\"type\":\"minecraft:select\",\"property\":\"minecraft:display_context\","
                    + "\"cases\":[{\"when\":\"gui\",\"model\":{\"type\":\"minecraft:model\","
                    + "\"model\":\"" + iconModel + "\"}}],\"fallback\":" + model + "}";
        }
        put(stubs, id.getNamespace(), "items/" + id.getPath(),
                "{\"model\":" + model + ",\"oversized_in_gui\":true}");
    }

    private static void put(Map<Identifier, byte[]> stubs, String namespace, String path, String json) {
        // Every path gets ".json" and the body is encoded as UTF-8.
        stubs.put(Identifier.fromNamespaceAndPath(namespace, path + ".json"), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Sprite reference for an icon texture: "textures/items/key.png" -> "namespace:items/key". */
    private static String sprite(Identifier icon) {
        String path = icon.getPath();
        // The prefix and suffix are stripped independently; a path with neither is used unchanged.
        if (path.startsWith("textures/")) {
            path = path.substring("textures/".length());
        }
        if (path.endsWith(".png")) {
            path = path.substring(0, path.length() - ".png".length());
        }
        return icon.getNamespace() + ":" + path;
    }

    /** A flat item/generated model showing the given texture as a 2D sprite. */
    public static String flatIconModel(Identifier icon) {
        return "{\"parent\":\"minecraft:item/generated\",\"gui_light\":\"front\",\"textures\":{\"layer0\":\""
                + sprite(icon) + "\"}}";
    }
}
