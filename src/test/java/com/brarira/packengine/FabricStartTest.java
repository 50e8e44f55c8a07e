/*
 * Checks what Fabric start-up registers: items from the demo pack, from an addon mod's assets and
 * from a pack directory that the addon adds, the creative tab's contents, payload types and client
 * receivers for every PackEnginePayload kind, and the client resource packs and item models. The
 * addon mod is added before the host starts, so its Addon entry point runs during start-up and
 * registers the addon-packs folder that start then fills. Once packs have loaded, registering
 * another directory is refused.
 */
package com.brarira.packengine;

import static org.junit.jupiter.api.Assertions.*;

import com.brarira.packengine.client.renderer.PackEngineItemModel;
import com.brarira.packengine.common.armor.PackEngineArmorItem;
import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.example.FabricHost;
import com.brarira.packengine.network.PackEnginePayload;
import com.brarira.packengine.pack.loader.PackEnginePackLoader;
import com.brarira.packengine.pack.resource.PackEngineExternalResourcePack;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.Pack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricStartTest {

    @TempDir
    static Path dir;
    static FabricHost host;

    /** The "packengine" entry point of the addon mod in src/test/resources/addon: it adds a pack directory. */
    public static final class Addon implements Runnable {
        @Override
        public void run() {
            // Resolves addon-packs under the game directory, the folder start writes the "extra"
            // pack into, so the gem item comes from here.
            PackEnginePackLoader.registerPackDirectory(FabricLoader.getInstance().getGameDir().resolve("addon-packs"));
        }
    }

    @BeforeAll
    static void start() {
        // The mod must be added before startFabric, or its entry point and assets would not be
        // seen while packs load.
        FabricLoader.getInstance().addMod(Path.of("src/test/resources/addon"));
        host = TestGame.startFabric(dir, Map.of(
                "addon-packs/extra/pack.json", "{\"name\": \"Extra\"}",
                "addon-packs/extra/items/gem.json", """
                        {"id": "gem", "model": "demo:geo/flask.geo.json", "texture": "demo:textures/item/flask.png",
                         "animation": "demo:animations/flask.animation.json"}
                        """));
    }

    private static Object item(String id) {
        return BuiltInRegistries.ITEM.getValue(Identifier.parse(id));
    }

    @Test
    void startRegistersItemsTabPayloadTypesAndReceivers() {
        assertInstanceOf(PackEngineItem.class, item("packengine:demo_flask"));
        assertInstanceOf(PackEngineItem.class, item("packengine:demo_horn"));
        assertInstanceOf(PackEngineArmorItem.class, item("packengine:demo_helmet"));
        // The addon mod's own assets hold a pack too: the loader reads every mod's assets folder.
        assertInstanceOf(PackEngineItem.class, item("packengine:addon_charm"));
        // The tab holds exactly these five ids, armour included, each formed as
        // packengine:<namespace>_<id>.
        assertEquals(Set.of("packengine:addon_charm", "packengine:demo_flask", "packengine:demo_horn",
                        "packengine:extra_gem", "packengine:demo_helmet"),
                host.tabContents.stream().map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString()).collect(Collectors.toSet()));

        List<Identifier> payloads = PackEnginePayload.KINDS.stream().map(kind -> kind.type().id()).toList();
        // The host's payload types must equal the KINDS ids in the same order, while the receivers
        // are compared as a set.
        assertEquals(payloads, host.payloadTypes());
        assertEquals(Set.copyOf(payloads), ClientPlayNetworking.getGlobalReceivers());
    }

    @Test
    void addonEntryPointRunsBeforeThePacksLoad() {
        assertInstanceOf(PackEngineItem.class, item("packengine:extra_gem"));
        // After the packs have loaded, registering another directory throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> PackEnginePackLoader.registerPackDirectory(dir));
    }

    @Test
    void clientPacksAreMountedAndTheirModelsLoad() {
        // The built-in models pack comes first and the external packs second; index 1 is opened
        // below.
        assertEquals(List.of("packengine:builtin_models", "packengine:external_packs"),
                host.client.getResourcePacks().stream().map(Pack::getId).toList());
        assertInstanceOf(PackEngineExternalResourcePack.class, host.client.getResourcePacks().get(1).open());
        assertInstanceOf(PackEngineItemModel.class,
                host.client.getItemModelResolver().model(Identifier.parse("packengine:demo_flask")));
    }
}
