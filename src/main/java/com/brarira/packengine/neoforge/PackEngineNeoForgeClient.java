/*
 * Client-side registration, called from the entry point on the physical client. It offers the
 * engine's client packs as resource pack sources, fires a PackEngineEvents hook after each
 * resource reload and registers two item model codecs. It also forwards tick, frame, logout,
 * level-unload and sound events. Sound listeners hand each playing sound's channel to the sound
 * manager, and a camera listener adds animation offsets to the computed view angles.
 */
package com.brarira.packengine.neoforge;

import com.brarira.packengine.PackEngine;
import com.brarira.packengine.client.CameraAnimationHandler;
import com.brarira.packengine.client.renderer.PackEngineArmorItemModel;
import com.brarira.packengine.client.renderer.PackEngineItemModel;
import com.brarira.packengine.client.sound.PackEngineSoundManager;
import com.brarira.packengine.platform.PackEngineEvents;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterItemModelsEvent;
import net.neoforged.neoforge.client.event.RenderFrameEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.event.sound.PlaySoundSourceEvent;
import net.neoforged.neoforge.client.event.sound.PlayStreamingSourceEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.level.LevelEvent;

/**
 * Client-side NeoForge wiring: pack repositories, reload/codec registries,
 * and the client event bridges.
 */
final class PackEngineNeoForgeClient {

    /**
     * Holds only static setup, so it is never instantiated.
     */
    private PackEngineNeoForgeClient() {
    }

    static void init(IEventBus modBus) {
        modBus.addListener((AddPackFindersEvent event) -> {
            // Server data-pack discovery is skipped, so these packs only join client resources.
            if (event.getPackType() != PackType.CLIENT_RESOURCES) return;
            for (Pack pack : PackEngine.clientPacks()) {
                // Each pack gets its own repository source that offers that single pack.
                event.addRepositorySource(consumer -> consumer.accept(pack));
            }
        });

        modBus.addListener((AddClientReloadListenersEvent event) ->
                event.addListener(Identifier.fromNamespaceAndPath("packengine", "packs"),
                        (ResourceManagerReloadListener) mgr -> PackEngineEvents.resourceReload()));

        modBus.addListener((RegisterItemModelsEvent event) -> {
            // Maps each model type id to the codec of its unbaked model, so item model definitions
            // that use these types can be decoded.
            event.register(PackEngine.GEO_MODEL_TYPE, PackEngineItemModel.Unbaked.MAP_CODEC);
            event.register(PackEngine.ARMOR_MODEL_TYPE, PackEngineArmorItemModel.Unbaked.MAP_CODEC);
        });

        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> PackEngineEvents.clientTickEnd());
        NeoForge.EVENT_BUS.addListener((RenderFrameEvent.Post event) -> PackEngineEvents.renderTickEnd());
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> PackEngineEvents.clientLogout());
        NeoForge.EVENT_BUS.addListener((LevelEvent.Unload event) -> {
            // Only client-level unloads are forwarded. Server levels, for example in single
            // player, fire the same event and are ignored.
            if (event.getLevel().isClientSide()) PackEngineEvents.clientLevelUnload();
        });
        NeoForge.EVENT_BUS.addListener((PlaySoundSourceEvent event) ->
                PackEngineSoundManager.captureChannel(event.getSound(), event.getChannel()));
        NeoForge.EVENT_BUS.addListener((PlayStreamingSourceEvent event) ->
                PackEngineSoundManager.captureChannel(event.getSound(), event.getChannel()));

        // Camera animations: add yaw/pitch/roll offsets.
        NeoForge.EVENT_BUS.addListener((ViewportEvent.ComputeCameraAngles event) -> {
            // When the handler does not apply to this camera, the angles are left as computed.
            if (!CameraAnimationHandler.applies(event.getCamera())) return;
            // Offsets are added, not set, so they sit on top of the current view; for example, a
            // pitch of 10 with an offset of -4 becomes 6.
            event.setPitch(event.getPitch() + CameraAnimationHandler.pitchOffset());
            event.setYaw(event.getYaw() + CameraAnimationHandler.yawOffset());
            event.setRoll(event.getRoll() + CameraAnimationHandler.rollOffset());
        });
    }
}
