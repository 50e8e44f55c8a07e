/*
 * Starts the mod through its NeoForge entry class and posts the mod-bus start-up events by hand in
 * a fixed order. Registries come first, then items, tabs and payload handlers, then tab contents,
 * pack finders, reload listeners and item models. The three collecting events are kept as fields
 * so that their results can be read after posting. Their results fill the model mapper and supply
 * the packs and listeners for startClient. Later hooks post game-bus events, and received payloads
 * are read from PacketDistributor's delivery log.
 */
package com.brarira.packengine.example;

import com.brarira.packengine.common.init.PackEngineItems;
import com.brarira.packengine.neoforge.PackEngineNeoForge;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.renderer.item.ItemModels;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterItemModelsEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundSourceEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.NewRegistryEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Does NeoForge's part: starts the mod through its entry class on a client dist, posts the
 * start-up events in the loader's order, mounts the client packs the finders offer, and posts
 * NeoForge's events as the game in {@link GameHost} ticks and renders.
 */
public final class NeoForgeHost extends GameHost {
    /**
     * Built with IModBusEvent as its marker type, so only mod-bus events belong here; game events
     * go to NeoForge.EVENT_BUS.
     */
    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public final AddPackFindersEvent packFinders = new AddPackFindersEvent(PackType.CLIENT_RESOURCES);
    public final AddClientReloadListenersEvent reloadListeners = new AddClientReloadListenersEvent();
    public final RegisterItemModelsEvent itemModels = new RegisterItemModelsEvent();

    public NeoForgeHost(Path gameDir) {
        // Paths and dist are set before the entry class is constructed, so its constructor can
        // read both.
        FMLPaths.loadAbsolutePaths(gameDir);
        FMLEnvironment.setDist(Dist.CLIENT);
        // Constructed only for its effect on modBus; the instance itself is not kept.
        new PackEngineNeoForge(modBus, Dist.CLIENT);

        // New registries come first, and items are registered before creative tabs.
        modBus.post(new NewRegistryEvent());
        modBus.post(new RegisterEvent(Registries.ITEM, BuiltInRegistries.ITEM));
        modBus.post(new RegisterEvent(Registries.CREATIVE_MODE_TAB, BuiltInRegistries.CREATIVE_MODE_TAB));
        modBus.post(new RegisterPayloadHandlersEvent());
        // The mod's tab is built for display, then every tab's contents event is posted: the mod's
        // own tab and the tabs pack armour names.
        CreativeModeTab modTab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(PackEngineItems.TAB_ID);
        modTab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlagSet.of(), false, server.registryAccess()));
        tabContents.addAll(modTab.getDisplayItems());
        // The mod's tab comes first, then armorTabs in their order. An id in both lists gets its
        // event posted twice.
        List<Identifier> tabs = new ArrayList<>(List.of(PackEngineItems.TAB_ID));
        tabs.addAll(PackEngineItems.armorTabs());
        for (Identifier tab : tabs) {
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(
                    ResourceKey.create(Registries.CREATIVE_MODE_TAB, tab));
            modBus.post(event);
            // Each event's accepted stacks are appended after the display items, with no
            // deduplication.
            tabContents.addAll(event.getAccepted());
        }
        modBus.post(packFinders);
        modBus.post(reloadListeners);
        modBus.post(itemModels);

        // NeoForge puts the registered model types in the game's mapper; the client mounts the
        // packs the finders offer with the listeners added, and the sound engine tells NeoForge of
        // each sound that starts on a channel.
        itemModels.getModels().forEach(ItemModels.ID_MAPPER::put);
        List<Pack> packs = new ArrayList<>();
        // Every source adds its packs to one list in source order, and that list becomes the
        // client's pack list.
        packFinders.getSources().forEach(source -> source.loadPacks(packs::add));
        // values() drops the listeners' keys; only the listeners reach the resource manager.
        startClient(packs, reloadListeners.getListeners().values(),
                (sound, channel) -> NeoForge.EVENT_BUS.post(new PlaySoundSourceEvent(sound, channel)));
    }

    @Override
    public List<Identifier> payloadTypes() {
        // Ids are listed in registration order.
        return NetworkRegistry.registrations().stream().map(r -> r.type().id()).toList();
    }

    @Override
    public List<Identifier> takeReceived() {
        // Snapshot, then clear, so each call returns only the deliveries since the previous call.
        List<Identifier> ids = PacketDistributor.deliveries().stream().map(PacketDistributor.Delivery::payloadId).toList();
        PacketDistributor.clearDeliveries();
        return ids;
    }

    @Override
    protected void serverTicked() {
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            // One post event per player after the server tick, in player-list order.
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
        }
    }

    @Override
    protected void clientTicked() {
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    @Override
    protected void frameRendered() {
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post());
    }

    @Override
    protected float[] cameraSetUp(Camera camera) {
        // Starts from the camera's yaw and pitch, with roll 0 and partial tick 0. post returns the
        // event with whatever the listeners set.
        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(
                new ViewportEvent.ComputeCameraAngles(camera, 0, camera.yRot(), camera.xRot(), 0));
        // Yaw and pitch are reported as changes; a listener turning yaw from 90 to 95 yields +5.
        // Roll is reported as set, since it started at 0.
        return new float[] {angles.getYaw() - camera.yRot(), angles.getPitch() - camera.xRot(), angles.getRoll()};
    }
}
