/*
 * Fabric's common-side entry point. It installs the Fabric platform, starts the engine, registers
 * payload types, runs addon entrypoints and loads packs, in that order. It then registers pack
 * items and the creative tab, and hooks player and server events that forward to PackEngineEvents.
 */
package com.brarira.packengine.fabric;

import com.brarira.packengine.PackEngine;
import com.brarira.packengine.common.init.PackEngineItems;
import com.brarira.packengine.platform.PackEngineEvents;
import com.brarira.packengine.platform.Platform;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

public final class PackEngineFabric implements ModInitializer {

    /**
     * Addons declare entrypoints under this key, and each one must implement Runnable.
     */
    public static final String ADDON_ENTRYPOINT = "packengine";

    @Override
    public void onInitialize() {
        // The Fabric platform is installed before PackEngine.init and everything after it.
        Platform.install(new FabricPlatform());
        PackEngine.init();
        FabricNetwork.registerTypes();

        // Each addon runs after init and payload registration but before packs load, so whatever
        // an addon sets up in run() is already in place when ensurePacksLoaded runs.
        for (Runnable addon : FabricLoader.getInstance().getEntrypoints(ADDON_ENTRYPOINT, Runnable.class)) {
            addon.run();
        }

        PackEngine.ensurePacksLoaded();

        // registerAll hands each id and item to this callback, which puts it in the vanilla item
        // registry.
        PackEngineItems.registerAll((id, item) -> Registry.register(BuiltInRegistries.ITEM, id, item));
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, PackEngineItems.TAB_ID,
                PackEngineItems.tabBuilder(FabricCreativeModeTab.builder())
                        .displayItems((parameters, output) -> output.acceptAll(PackEngineItems.tabStacks()))
                        .build());

        // For every creative tab, its registry key is looked up and one stack is appended for each
        // armor item that PackEngineItems maps to that key. A tab with no key adds nothing.
        CreativeModeTabEvents.MODIFY_OUTPUT_ALL.register((tab, output) -> BuiltInRegistries.CREATIVE_MODE_TAB
                .getResourceKey(tab).ifPresent(key -> PackEngineItems.armorForTab(key.identifier())
                        .forEach(item -> output.accept(new ItemStack(item)))));

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                PackEngineEvents.playerLogout(handler.getPlayer().getUUID()));
        // The replacement player's UUID is passed first and the original's second.
        ServerPlayerEvents.COPY_FROM.register((original, replacement, alive) ->
                PackEngineEvents.playerClone(replacement.getUUID(), original.getUUID()));
        ServerPlayerEvents.AFTER_RESPAWN.register((original, replacement, alive) ->
                PackEngineEvents.playerRespawn(replacement.getUUID()));
        // Uses, equips and timed events advance once per server player per tick, after the tick.
        ServerTickEvents.END_SERVER_TICK.register(server ->
                server.getPlayerList().getPlayers().forEach(PackEngineEvents::serverPlayerTick));
    }
}
