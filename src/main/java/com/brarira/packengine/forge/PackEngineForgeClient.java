/*
 * Hooks client-only events into the engine. Client resource packs are added, and resource reloads,
 * end-of-tick phases, logout and client level unloads are forwarded to PackEngineEvents. Started
 * sounds hand their channels to the sound manager, and computed camera angles receive animation
 * offsets. Everything is registered once from PackEngineForge when running on the physical client.
 */
package com.brarira.packengine.forge;

import com.brarira.packengine.PackEngine;
import com.brarira.packengine.client.CameraAnimationHandler;
import com.brarira.packengine.client.sound.PackEngineSoundManager;
import com.brarira.packengine.platform.PackEngineEvents;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.event.sound.PlaySoundSourceEvent;
import net.minecraftforge.client.event.sound.PlayStreamingSourceEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * Client-only Forge event wiring, kept in its own class so the dedicated server
 * never loads it.
 */
final class PackEngineForgeClient {

    private PackEngineForgeClient() {}

    static void init(IEventBus modBus) {
        modBus.addListener((AddPackFindersEvent event) -> {
            if (event.getPackType() != PackType.CLIENT_RESOURCES) return;
            // Each pack from the loop gets its own repository source that offers just that pack.
            for (Pack pack : PackEngine.clientPacks(PackEngine.IconModels.SEPARATE_TRANSFORMS)) {
                event.addRepositorySource(consumer -> consumer.accept(pack));
            }
        });

        // The listener ignores the resource manager it is given and only signals the engine that a
        // reload took place.
        modBus.addListener((RegisterClientReloadListenersEvent event) ->
                event.registerReloadListener((ResourceManagerReloadListener) manager ->
                        PackEngineEvents.resourceReload()));

        IEventBus bus = MinecraftForge.EVENT_BUS;
        bus.addListener((TickEvent.ClientTickEvent e) -> {
            // Tick events fire in both START and END phases, so filtering to END runs each engine
            // callback once per tick.
            if (e.phase == TickEvent.Phase.END) PackEngineEvents.clientTickEnd();
        });
        bus.addListener((TickEvent.RenderTickEvent e) -> {
            if (e.phase == TickEvent.Phase.END) PackEngineEvents.renderTickEnd();
        });
        bus.addListener((ClientPlayerNetworkEvent.LoggingOut e) -> PackEngineEvents.clientLogout());
        bus.addListener((LevelEvent.Unload e) -> {
            // The m_5776_() check decides which unloading levels reach clientLevelUnload; any
            // other level is ignored.
            if (e.getLevel().m_5776_()) PackEngineEvents.clientLevelUnload();
        });

        // Hand the channel of each started sound to the sound manager.
        bus.addListener((PlaySoundSourceEvent e) ->
                PackEngineSoundManager.captureChannel(e.getSound(), e.getChannel()));
        // Streaming sounds start through their own event, so they are forwarded the same way as
        // ordinary sounds.
        bus.addListener((PlayStreamingSourceEvent e) ->
                PackEngineSoundManager.captureChannel(e.getSound(), e.getChannel()));

        // Add the camera animation offsets to the computed view angles.
        bus.addListener((ViewportEvent.ComputeCameraAngles e) -> {
            // When applies() is false the game's angles stay as computed. Otherwise each offset is
            // added, so a computed pitch of 10 with a pitch offset of -2.5 becomes 7.5.
            if (!CameraAnimationHandler.applies(e.getCamera())) return;
            e.setPitch(e.getPitch() + CameraAnimationHandler.pitchOffset());
            e.setYaw(e.getYaw() + CameraAnimationHandler.yawOffset());
            e.setRoll(e.getRoll() + CameraAnimationHandler.rollOffset());
        });
    }
}
