/*
 * Answers platform questions through FabricLoader and forwards every network send to FabricNetwork
 * unchanged. No state is held, because each call asks FabricLoader.getInstance() afresh.
 * modAssetRoots builds a new list on every call, and createItem returns a plain PackEngineItem
 * with no Fabric-specific subclass.
 */
package com.brarira.packengine.fabric;

import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.pack.definition.ItemDefinition;
import com.brarira.packengine.platform.Platform;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** {@link Platform} for Fabric. */
public final class FabricPlatform implements Platform {

    @Override
    public boolean isModLoaded(String modId) {
        return FabricLoader.getInstance().isModLoaded(modId);
    }

    @Override
    public boolean isClient() {
        // True only in a client environment; on a dedicated server this is false.
        return FabricLoader.getInstance().getEnvironmentType() == EnvType.CLIENT;
    }

    @Override
    public Path gameDir() {
        return FabricLoader.getInstance().getGameDir();
    }

    /**
     * Collects the "assets" directory of every root path of every loaded mod. Fabric already
     * serves a jar's root as a path inside it, so nothing is opened here.
     */
    @Override
    public List<Path> modAssetRoots() {
        List<Path> roots = new ArrayList<>();
        // The list follows the order of getAllMods and then each mod's root paths, so a mod with
        // several roots can add several entries.
        for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
            for (Path root : mod.getRootPaths()) {
                Path assets = root.resolve("assets");
                // Skips roots whose assets entry is missing or is not a directory, so every
                // returned path can be walked as a directory.
                if (Files.isDirectory(assets)) {
                    roots.add(assets);
                }
            }
        }
        return roots;
    }

    @Override
    public PackEngineItem createItem(Identifier registryId, ItemDefinition definition) {
        // The constructor takes the definition first and the id second, the reverse of this
        // method's parameters.
        return new PackEngineItem(definition, registryId);
    }

    @Override
    public void sendToTrackingAndSelf(Entity entity, Object message) {
        FabricNetwork.sendToTrackingAndSelf(entity, message);
    }

    @Override
    public void sendToTracking(Entity entity, Object message) {
        FabricNetwork.sendToTracking(entity, message);
    }

    @Override
    public void sendToPlayer(ServerPlayer player, Object message) {
        FabricNetwork.sendToPlayer(player, message);
    }
}
