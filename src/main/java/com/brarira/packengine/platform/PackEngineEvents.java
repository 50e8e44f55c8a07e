package com.brarira.packengine.platform;

import com.brarira.packengine.client.ClientUnequipHandler;
import com.brarira.packengine.client.anim.ItemAnimations;
import com.brarira.packengine.client.armor.ArmorAnimations;
import com.brarira.packengine.client.armor.ArmorIcons;
import com.brarira.packengine.client.armor.SkinLayers;
import com.brarira.packengine.client.geo.GeoAssets;
import com.brarira.packengine.client.sound.PackEngineSoundManager;
import com.brarira.packengine.runtime.ActionTracker;
import com.brarira.packengine.runtime.EquipTracker;
import com.brarira.packengine.runtime.LifecycleEventTracker;
import com.brarira.packengine.runtime.UseTracker;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;

/**
 * Entry points the loader adapter calls from the loader's own event API.
 *
 * <p>Adapters:
 * <ul>
 *   <li><b>server tick</b> {@link #serverPlayerTick} per server player, per tick</li>
 *   <li><b>logout / clone / respawn</b> {@link #playerLogout}, {@link #playerClone},
 *   {@link #playerRespawn} per-player tracker cleanup</li>
 *   <li><b>client tick end</b> {@link #clientTickEnd} prune sounds and tick animations</li>
 *   <li><b>render tick end</b> {@link #renderTickEnd} sync sound pause state</li>
 *   <li><b>client logout / level unload</b> {@link #clientLogout}, {@link #clientLevelUnload}</li>
 *   <li><b>resource reload</b> {@link #resourceReload} drop cached client assets</li>
 * </ul>
 */
public final class PackEngineEvents {

    private PackEngineEvents() {
    }

    // --- server tick (per player) ---

    public static void serverPlayerTick(Player player) {
        LifecycleEventTracker.tick(player);
        EquipTracker.tick(player);
        UseTracker.tick(player);
        ActionTracker.tick(player);
    }

    // --- player-instance lifecycle (UUID-keyed trackers) ---

    public static void playerLogout(UUID player) {
        clearTrackers(player);
        // The client-side handler is reset only in a client process; a dedicated server skips it.
        if (Platform.get().isClient()) ClientUnequipHandler.reset();
    }

    public static void playerClone(UUID newPlayer, UUID original) {
        // Both ids are cleared, so nothing from the old player instance carries over whether or
        // not the two ids match.
        clearTrackers(newPlayer);
        clearTrackers(original);
        if (Platform.get().isClient()) ClientUnequipHandler.reset();
    }

    public static void playerRespawn(UUID player) {
        clearTrackers(player);
        if (Platform.get().isClient()) ClientUnequipHandler.reset();
    }

    /**
     * Must cover the same trackers serverPlayerTick drives, or per-player state outlives the
     * player.
     */
    private static void clearTrackers(UUID player) {
        LifecycleEventTracker.clear(player);
        EquipTracker.clear(player);
        UseTracker.clear(player);
        ActionTracker.clear(player);
    }

    // --- client tick end ---

    public static void clientTickEnd() {
        PackEngineSoundManager.prune();
        ItemAnimations.tick();
        ArmorAnimations.tick();
    }

    // --- render tick end ---

    public static void renderTickEnd() {
        PackEngineSoundManager.syncPauseState();
    }

    // --- client lifecycle ---

    /** Logout/disconnect: clear sounds, animation state and the unequip handler. */
    public static void clientLogout() {
        PackEngineSoundManager.clear();
        ItemAnimations.clear();
        ArmorAnimations.clear();
        ClientUnequipHandler.reset();
    }

    /** Level unload: clear sounds and animation state. */
    public static void clientLevelUnload() {
        PackEngineSoundManager.clear();
        ItemAnimations.clear();
        ArmorAnimations.clear();
    }

    // --- resource reload ---

    public static void resourceReload() {
        // Only cached assets and armor animations are dropped; ItemAnimations and sound state
        // survive a reload.
        GeoAssets.clear();
        ArmorAnimations.clear();
        SkinLayers.clearCache();
        ArmorIcons.clear();
    }
}
