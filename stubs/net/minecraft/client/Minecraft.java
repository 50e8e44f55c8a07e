// Stand-in for Minecraft's net.minecraft.client.Minecraft: only the members PackEngine calls.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.resources.ReloadableResourceManager;

import org.jetbrains.annotations.Nullable;

/**
 * The client. The host builds one with {@code new Minecraft()} (or lets {@link #getInstance()} do
 * it), then sets {@link #player} and {@link #level}, mounts packs with
 * {@link #setResourcePacks} and {@link #reloadResourcePacks}, and drives ticks and frames.
 */
public class Minecraft {
    private static Minecraft instance;

    @Nullable
    public LocalPlayer player;
    @Nullable
    public ClientLevel level;
    public final GameRenderer gameRenderer;
    private final SoundManager soundManager = new SoundManager();
    private final ReloadableResourceManager resourceManager = new ReloadableResourceManager(PackType.CLIENT_RESOURCES);
    private final ItemModelResolver itemModelResolver = new ItemModelResolver();
    private final DeltaTracker.Timer deltaTracker = new DeltaTracker.Timer();
    private final List<Pack> resourcePacks = new ArrayList<>();
    @Nullable
    private ClientPacketListener connection;
    private boolean pause;
    private boolean singleplayerServer;

    /** Creates the client and makes it the one {@link #getInstance()} returns. */
    public Minecraft() {
        instance = this;
        this.gameRenderer = new GameRenderer(this);
    }

    public static Minecraft getInstance() {
        // Builds a client when none exists; the game's getInstance only returns the one made at
        // startup.
        if (instance == null) new Minecraft();
        return instance;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public ReloadableResourceManager getResourceManager() {
        return resourceManager;
    }

    public ItemModelResolver getItemModelResolver() {
        return itemModelResolver;
    }

    public DeltaTracker getDeltaTracker() {
        return deltaTracker;
    }

    /** Host: sets the frame's partial tick. */
    public void setPartialTick(float partialTick) {
        deltaTracker.setPartialTick(partialTick);
    }

    public boolean isPaused() {
        return pause;
    }

    /** Host: pauses or resumes the game (the sounds pause with it, as the game does). */
    public void setPaused(boolean paused) {
        if (paused != pause) {
            if (paused) soundManager.pause();
            else soundManager.resume();
        }
        this.pause = paused;
        deltaTracker.setPaused(paused);
    }

    public boolean hasSingleplayerServer() {
        return singleplayerServer;
    }

    /** Host: whether an integrated (singleplayer) server runs in this client. */
    public void setSingleplayerServer(boolean running) {
        this.singleplayerServer = running;
    }

    @Nullable
    public ClientPacketListener getConnection() {
        return connection;
    }

    /** Host: the connection to a server, or null when not connected. */
    public void setConnection(@Nullable ClientPacketListener connection) {
        this.connection = connection;
    }

    /** Host: the client resource packs, lowest priority first (later packs override earlier ones). */
    public void setResourcePacks(List<Pack> packs) {
        resourcePacks.clear();
        resourcePacks.addAll(packs);
    }

    public List<Pack> getResourcePacks() {
        return List.copyOf(resourcePacks);
    }

    /**
     * Opens the selected packs, serves them, runs every registered reload listener and then loads
     * the item models from the new resources.
     */
    public CompletableFuture<Void> reloadResourcePacks() {
        List<PackResources> opened = new ArrayList<>();
        for (Pack pack : resourcePacks) opened.add(pack.open());
        // Both executors run each task at once on the calling thread; the game reloads on worker
        // threads behind a loading overlay.
        return resourceManager.createReload(Runnable::run, Runnable::run, opened)
                .thenRun(() -> itemModelResolver.reload(resourceManager));
    }

    /** One client tick: the held-item view follows the player, sounds tick (not while paused). */
    public void tick() {
        // Only the renderer and sounds tick here; the game's tick also runs the level, player,
        // screens and input.
        if (!pause) gameRenderer.tick();
        soundManager.tick(pause);
    }
}
