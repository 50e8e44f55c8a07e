/*
 * Starts the mod as Fabric would on a client and feeds Fabric API events from the GameHost tick
 * and render loop. The constructor keeps a fixed order: loader paths and environment, then main
 * and client entry points, then tab contents, then the capturing connection, and last startClient.
 * startClient needs the initialised mod for its packs and reload listeners. Payloads sent to the
 * player are recorded in received as they pass the connection, and takeReceived drains them.
 * cameraSetUp runs the mod's camera hook and reports the angles it changed.
 */
package com.brarira.packengine.example;

import com.brarira.packengine.PackEngine;
import com.brarira.packengine.client.sound.PackEngineSoundManager;
import com.brarira.packengine.common.init.PackEngineItems;
import com.brarira.packengine.fabric.PackEngineFabricClient;
import com.brarira.packengine.fabric.mixin.CameraInvoker;

import java.net.URISyntaxException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Camera;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTab;

import org.joml.Vector3f;

/**
 * Does Fabric's and the game's part: Fabric Loader reads the mod's {@code fabric.mod.json} and runs
 * its main and client entry points on a client, then the game builds the creative tabs, mounts the
 * client packs and ticks as in {@link GameHost}, invoking the Fabric API events where it would.
 */
public final class FabricHost extends GameHost {
    private final List<Identifier> received = new ArrayList<>();
    private final LevelRenderContext renderContext = new LevelRenderContext() {
    };

    public FabricHost(Path gameDir) {
        FabricLoader loader = FabricLoader.getInstance();
        loader.setGameDir(gameDir);
        loader.setEnvironmentType(EnvType.CLIENT);
        // The folder holding fabric.mod.json is added as the mod, so the entry points below can be
        // found by name.
        loader.addMod(modRoot());
        // Main entry points run before client ones, as on a Fabric client start.
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);

        // The mod's tab is built for display, and Fabric's event runs for every tab as it is built.
        CreativeModeTab modTab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(PackEngineItems.TAB_ID);
        // Built with no feature flags, without operator permission and against the server's
        // registries. getDisplayItems is read only after this build.
        modTab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlagSet.of(), false, server.registryAccess()));
        tabContents.addAll(modTab.getDisplayItems());
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            // Whatever listeners output for any tab is appended after the mod tab's display items,
            // with no deduplication, so a stack can appear twice.
            CreativeModeTabEvents.MODIFY_OUTPUT_ALL.invoker().modifyOutput(tab, (stack, visibility) -> tabContents.add(stack));
        }

        // The player's connection carries each packet to this client at once.
        player.connection = new ServerGamePacketListenerImpl(server, player) {
            @Override
            public void send(Packet<?> packet) {
                // The normal send still runs first. The packet is then handed to
                // ClientPlayNetworking.receive, and only a non-null payload adds its type id.
                super.send(packet);
                CustomPacketPayload payload = ClientPlayNetworking.receive(packet);
                if (payload != null) received.add(payload.type().id());
            }
        };
        // BuiltInPackSourceMixin has the client's pack source offer the mod's client packs; Fabric
        // adds its reload listeners to the client's resource manager; SoundEngineMixin and
        // ChannelMixin capture each channel as it starts.
        startClient(PackEngine.clientPacks(), ResourceManagerHelper.get(PackType.CLIENT_RESOURCES).listeners(),
                PackEngineSoundManager::captureChannel);
    }

    /** The root the mod's {@code fabric.mod.json} is read from: the build's classes. */
    private static Path modRoot() {
        try {
            // Requires fabric.mod.json at the root of the classpath; the folder holding it is the
            // mod root.
            return Path.of(FabricHost.class.getResource("/fabric.mod.json").toURI()).getParent();
        } catch (URISyntaxException e) {
            // A malformed URI is rethrown unchecked, so construction fails instead of starting
            // without the mod.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public List<Identifier> payloadTypes() {
        List<Identifier> ids = new ArrayList<>();
        // Copies the registry's ids into a plain list, in the registry's order.
        PayloadTypeRegistry.clientboundPlay().ids().forEach(ids::add);
        return ids;
    }

    @Override
    public List<Identifier> takeReceived() {
        // Snapshot, then clear. The returned list is unmodifiable, and payloads that arrive later
        // wait for the next call.
        List<Identifier> out = List.copyOf(received);
        received.clear();
        return out;
    }

    @Override
    protected void serverTicked() {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    @Override
    protected void clientTicked() {
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    @Override
    protected void frameRendered() {
        LevelRenderEvents.END_MAIN.invoker().endMain(renderContext);
    }

    /**
     * CameraMixin, at the tail of the camera's setup, with CameraInvoker reaching the camera's own
     * setter and vectors. The roll is measured from the camera's rotation: the angle its up vector
     * is turned from the up of the same yaw and pitch with no roll.
     */
    @Override
    protected float[] cameraSetUp(Camera camera) {
        // The angles before the hook, subtracted after it to report what the hook added.
        float yaw = camera.yRot();
        float pitch = camera.xRot();
        PackEngineFabricClient.animateCamera(camera, new CameraInvoker() {
            @Override
            public void packengine$setRotation(float yRot, float xRot) {
                camera.setRotation(yRot, xRot);
            }

            // The stand-in camera hands out its own vectors, as the accessors do.
            @Override
            public Vector3f packengine$up() {
                return (Vector3f) camera.upVector();
            }

            @Override
            public Vector3f packengine$left() {
                return (Vector3f) camera.leftVector();
            }
        });
        // A second camera given only the final yaw and pitch provides the up and left vectors the
        // camera would have with no roll.
        Camera unrolled = new Camera();
        unrolled.setRotation(camera.yRot(), camera.xRot());
        Vector3f up = camera.rotation().transform(new Vector3f(0, 1, 0));
        // The signed angle of the real up vector within the unrolled up/left plane. If up lies
        // along the unrolled up, atan2(0, 1) gives 0. If up is turned fully toward the unrolled
        // left, atan2(-1, 0) gives -90 degrees.
        float roll = (float) Math.toDegrees(Math.atan2(-up.dot(unrolled.leftVector()), up.dot(unrolled.upVector())));
        // Yaw and pitch are changes from before the hook: 30 before and 35 after gives +5. Roll is
        // absolute, because the reference camera has none.
        return new float[] {camera.yRot() - yaw, camera.xRot() - pitch, roll};
    }
}
