/*
 * Implements the shared Platform interface with NeoForge services: mod-list queries, the physical
 * side, the game directory, item factories and packet sending. Asset discovery walks every content
 * root of every mod file and collects each root that holds an assets directory, opening
 * non-directory roots as file systems. Armor items are built as the NeoForge subclass so that
 * enchantment checks go through iron armor, while plain items use the common class unchanged. Each
 * send method wraps the message with PackEnginePayload before handing it to PacketDistributor.
 */
package com.brarira.packengine.neoforge;

import com.brarira.packengine.common.armor.PackEngineArmorItem;
import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.network.PackEnginePayload;
import com.brarira.packengine.pack.definition.ArmorDefinition;
import com.brarira.packengine.pack.definition.ItemDefinition;
import com.brarira.packengine.platform.Platform;

import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforgespi.language.IModFileInfo;

/** {@link Platform} for NeoForge. */
public final class NeoForgePlatform implements Platform {

    @Override
    public boolean isModLoaded(String modId) {
        return ModList.get().isLoaded(modId);
    }

    @Override
    public boolean isClient() {
        return FMLEnvironment.getDist().isClient();
    }

    @Override
    public Path gameDir() {
        return FMLPaths.GAMEDIR.get();
    }

    @Override
    public List<Path> modAssetRoots() {
        List<Path> roots = new ArrayList<>();
        for (IModFileInfo info : ModList.get().getModFiles()) {
            // The try covers a whole mod file. A failure on one root skips that file's remaining
            // roots, but roots already added stay in the list and later mod files are still
            // scanned.
            try {
                for (Path contentRoot : info.getFile().getContents().getContentRoots()) {
                    // Non-directory roots such as mod jars are opened as a file system. One with
                    // assets is not closed here, because the returned paths belong to it.
                    FileSystem jar = Files.isDirectory(contentRoot) ? null : FileSystems.newFileSystem(contentRoot);
                    // Inside a jar file system the root is "/", so the next line resolves to the
                    // archive's top-level assets folder.
                    Path base = jar == null ? contentRoot : jar.getPath("/");
                    Path assets = base.resolve("assets");
                    if (Files.isDirectory(assets)) {
                        roots.add(assets);
                    } else if (jar != null) {
                        jar.close();
                    }
                }
            } catch (Exception e) {
                // The error is only printed, and the scan carries on; the result simply lacks that
                // file's assets.
                System.err.println("[PackEngine] Error scanning mod file "
                        + info.getFile().getFileName() + ": " + e.getMessage());
            }
        }
        return roots;
    }

    @Override
    public PackEngineItem createItem(Identifier registryId, ItemDefinition definition) {
        return new PackEngineItem(definition, registryId);
    }

    @Override
    public PackEngineArmorItem createArmorItem(Identifier registryId, ArmorDefinition definition) {
        return new NeoForgePackEngineArmorItem(definition, registryId);
    }

    @Override
    public void sendToTrackingAndSelf(Entity entity, Object message) {
        // Goes to every player tracking the entity and also to the entity itself when it is a
        // player. sendToTracking below leaves that player out.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(entity, PackEnginePayload.wrap(message));
    }

    @Override
    public void sendToTracking(Entity entity, Object message) {
        PacketDistributor.sendToPlayersTrackingEntity(entity, PackEnginePayload.wrap(message));
    }

    @Override
    public void sendToPlayer(ServerPlayer player, Object message) {
        // Sends to this one player only, whatever entities it tracks.
        PacketDistributor.sendToPlayer(player, PackEnginePayload.wrap(message));
    }
}
