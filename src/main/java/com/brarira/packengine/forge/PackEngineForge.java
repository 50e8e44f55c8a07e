/*
 * Mod entry point. It installs the Forge platform, starts the engine and registers network
 * messages, then wires mod-bus and game-bus events to engine calls. Packs are forced to load at
 * the highest RegisterEvent priority and again inside item registration, so definitions exist
 * before items are created. Data packs are offered as server data, armor is added to creative
 * tabs, and player logout, clone and respawn are forwarded to PackEngineEvents. Client-only wiring
 * is delegated to PackEngineForgeClient.
 */
package com.brarira.packengine.forge;

import com.brarira.packengine.PackEngine;
import com.brarira.packengine.common.init.PackEngineItems;
import com.brarira.packengine.platform.PackEngineEvents;
import com.brarira.packengine.platform.Platform;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.RegisterEvent;

@Mod("packengine")
public final class PackEngineForge {

    public PackEngineForge() {
        Platform.install(new ForgePlatform());
        PackEngine.init();
        ForgeNetwork.register();

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Packs must exist before any registry or resource listener queries them.
        modBus.addListener(EventPriority.HIGHEST, (RegisterEvent e) -> PackEngine.ensurePacksLoaded());
        modBus.addListener(PackEngineForge::register);

        modBus.addListener((AddPackFindersEvent event) -> {
            if (event.getPackType() == PackType.SERVER_DATA) {
                // Every data pack the engine reports is offered to the server-data repository.
                // Client resource packs are added separately in PackEngineForgeClient.
                event.addRepositorySource(consumer -> PackEngine.dataPacks().forEach(consumer));
            }
        });

        // Runs for every tab being built, and armorForTab decides which items, if any, that tab
        // receives.
        modBus.addListener((BuildCreativeModeTabContentsEvent event) ->
                PackEngineItems.armorForTab(event.getTabKey().m_135782_())
                        .forEach(event::m_246326_));

        IEventBus bus = MinecraftForge.EVENT_BUS;
        bus.addListener((PlayerEvent.PlayerLoggedOutEvent e) ->
                PackEngineEvents.playerLogout(e.getEntity().m_20148_()));
        bus.addListener((PlayerEvent.Clone e) ->
                PackEngineEvents.playerClone(e.getEntity().m_20148_(), e.getOriginal().m_20148_()));
        bus.addListener((PlayerEvent.PlayerRespawnEvent e) ->
                PackEngineEvents.playerRespawn(e.getEntity().m_20148_()));

        // PackEngineForgeClient is referenced only on the physical client, which keeps its
        // client-only types off the dedicated server.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            PackEngineForgeClient.init(modBus);
        }
    }

    /** Register the engine's items and creative tab. */
    private static void register(RegisterEvent event) {
        event.register(Registries.f_256913_, helper -> {
            // Repeated here so the item registry sees loaded packs even if this callback runs
            // without the highest-priority listener having fired first.
            PackEngine.ensurePacksLoaded();
            PackEngineItems.registerAll(helper::register);
        });
        // The creative tab is registered under PackEngineItems.TAB_ID in its own registry
        // callback, separate from the items.
        event.register(Registries.f_279569_, helper ->
                helper.register(PackEngineItems.TAB_ID, PackEngineItems.buildTab(CreativeModeTab.builder())));
    }

}
