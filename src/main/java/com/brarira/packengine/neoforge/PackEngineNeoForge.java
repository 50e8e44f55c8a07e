/*
 * Mod entry point that installs the NeoForge platform, runs common setup and hooks shared content
 * onto loader events. Mod-bus listeners load packs, register items and the creative tab, add pack
 * armor to other creative tabs and register network payloads. Game-bus listeners forward player
 * logout, clone, respawn and server tick events to PackEngineEvents. Client-only wiring is handed
 * to PackEngineNeoForgeClient on the physical client.
 */
package com.brarira.packengine.neoforge;

import com.brarira.packengine.PackEngine;
import com.brarira.packengine.common.init.PackEngineItems;
import com.brarira.packengine.network.PackEnginePayload;
import com.brarira.packengine.platform.PackEngineEvents;
import com.brarira.packengine.platform.Platform;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.NewRegistryEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * NeoForge entrypoint for PackEngine. Wires the shared content onto the
 * loader's registration events and bridges loader events to
 * {@link PackEngineEvents}.
 */
@Mod("packengine")
public final class PackEngineNeoForge {

    public PackEngineNeoForge(IEventBus modBus, Dist dist) {
        // The platform is installed before PackEngine.init, so any Platform lookups made during
        // init find this implementation.
        Platform.install(new NeoForgePlatform());
        PackEngine.init();

        // Packs must be loaded before the definitions are read in the
        // content-registration event below.
        modBus.addListener(EventPriority.HIGHEST, (NewRegistryEvent event) -> PackEngine.ensurePacksLoaded());

        modBus.addListener(PackEngineNeoForge::registerContent);
        // For each creative tab being built, that tab's identifier selects which pack armor items
        // are appended to it.
        modBus.addListener((BuildCreativeModeTabContentsEvent event) ->
                PackEngineItems.armorForTab(event.getTabKey().identifier()).forEach(event::accept));

        modBus.addListener(PackEngineNeoForge::registerPayloads);

        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event) ->
                PackEngineEvents.playerLogout(event.getEntity().getUUID()));
        // The new player's UUID is passed first and the original player's UUID second.
        NeoForge.EVENT_BUS.addListener((PlayerEvent.Clone event) ->
                PackEngineEvents.playerClone(event.getEntity().getUUID(), event.getOriginal().getUUID()));
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerRespawnEvent event) ->
                PackEngineEvents.playerRespawn(event.getEntity().getUUID()));
        // Uses, equips and timed events advance once per server player per tick, after its tick.
        NeoForge.EVENT_BUS.addListener((PlayerTickEvent.Post event) -> {
            // Only server players are forwarded. The event also fires for the client-side player,
            // and that case is ignored.
            if (event.getEntity() instanceof ServerPlayer player) PackEngineEvents.serverPlayerTick(player);
        });

        // The client class is referenced only on the client, so a dedicated server never runs its
        // client-side setup.
        if (dist.isClient()) {
            PackEngineNeoForgeClient.init(modBus);
        }
    }

    private static void registerContent(RegisterEvent event) {
        event.register(Registries.ITEM, helper -> {
            // Packs must be loaded before their item definitions are read.
            PackEngine.ensurePacksLoaded();
            // helper::register receives each identifier and item to place in the item registry.
            PackEngineItems.registerAll(helper::register);
        });
        event.register(Registries.CREATIVE_MODE_TAB, helper ->
                helper.register(PackEngineItems.TAB_ID,
                        PackEngineItems.tabBuilder(CreativeModeTab.builder())
                                .displayItems((params, output) -> output.acceptAll(PackEngineItems.tabStacks()))
                                .build()));
    }

    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // The version string "2" is what NeoForge compares between client and server when it
        // negotiates this mod's channel.
        PayloadRegistrar registrar = event.registrar("2");
        for (PackEnginePayload.Kind<?> kind : PackEnginePayload.KINDS) {
            register(registrar, kind);
        }
    }

    /** Registers one payload kind as a client-bound packet. */
    private static <T> void register(PayloadRegistrar registrar, PackEnginePayload.Kind<T> kind) {
        // The generic helper ties the type, codec and handler to one T, which the wildcard Kind<?>
        // in the loop cannot do. The context is unused, and each packet goes straight to its
        // kind's handler.
        registrar.playToClient(kind.type(), kind.codec(), (packet, ctx) -> kind.handle(packet));
    }
}
