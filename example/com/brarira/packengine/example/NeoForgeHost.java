package com.brarira.packengine.example;

import com.brarira.packengine.common.init.PackEngineItems;
import com.brarira.packengine.neoforge.PackEngineNeoForge;
import com.brarira.packengine.runtime.UseTracker;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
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
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NewRegistryEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * Does NeoForge's and the game's part: starts the mod through its entry class on a client dist,
 * posts the start-up events in the loader's order, and ticks an integrated server and its client.
 */
public final class NeoForgeHost {
    public final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
    public final MinecraftServer server = new MinecraftServer();
    public final ServerPlayer player = new ServerPlayer(server, server.overworld(), "Dev");
    public final Minecraft client = Minecraft.getInstance();
    public final List<ItemStack> tabContents = new ArrayList<>();
    public final AddPackFindersEvent packFinders = new AddPackFindersEvent(PackType.CLIENT_RESOURCES);
    public final AddClientReloadListenersEvent reloadListeners = new AddClientReloadListenersEvent();
    public final RegisterItemModelsEvent itemModels = new RegisterItemModelsEvent();

    public NeoForgeHost(Path gameDir) {
        FMLPaths.loadAbsolutePaths(gameDir);
        FMLEnvironment.setDist(Dist.CLIENT);
        new PackEngineNeoForge(modBus, Dist.CLIENT);

        modBus.post(new NewRegistryEvent());
        modBus.post(new RegisterEvent(Registries.ITEM, BuiltInRegistries.ITEM));
        modBus.post(new RegisterEvent(Registries.CREATIVE_MODE_TAB, BuiltInRegistries.CREATIVE_MODE_TAB));
        modBus.post(new RegisterPayloadHandlersEvent());
        // The mod's tab is built for display, then every tab's contents event is posted: the mod's
        // own tab and the tabs pack armour names.
        CreativeModeTab modTab = BuiltInRegistries.CREATIVE_MODE_TAB.getValue(PackEngineItems.TAB_ID);
        modTab.buildContents(new CreativeModeTab.ItemDisplayParameters(FeatureFlagSet.of(), false, server.registryAccess()));
        tabContents.addAll(modTab.getDisplayItems());
        List<Identifier> tabs = new ArrayList<>(List.of(PackEngineItems.TAB_ID));
        tabs.addAll(PackEngineItems.armorTabs());
        for (Identifier tab : tabs) {
            BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(
                    ResourceKey.create(Registries.CREATIVE_MODE_TAB, tab));
            modBus.post(event);
            tabContents.addAll(event.getAccepted());
        }
        modBus.post(packFinders);
        modBus.post(reloadListeners);
        modBus.post(itemModels);

        server.getPlayerList().placeNewPlayer(player);
        // The client's copy of the player carries the server player's entity id, as on a
        // connection.
        client.level = new ClientLevel();
        client.player = new LocalPlayer(client.level, "Dev");
        client.player.setId(player.getId());
        client.player.setUUID(player.getUUID());
        client.level.addFreshEntity(client.player);
    }

    /** One game tick: the server and its players, then the client and a rendered frame. */
    public void tick() {
        server.tickServer(() -> true);
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
        }
        client.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        NeoForge.EVENT_BUS.post(new RenderFrameEvent.Post());
    }

    /** Puts {@code stack} in the main hand, uses it as a right click would and ticks until the use is over. */
    public InteractionResult use(ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        tick();
        InteractionResult result = player.gameMode.useItem(player, player.level(), stack, InteractionHand.MAIN_HAND);
        for (int i = 0; i < 600 && UseTracker.isUsing(player); i++) {
            tick();
        }
        return result;
    }
}
