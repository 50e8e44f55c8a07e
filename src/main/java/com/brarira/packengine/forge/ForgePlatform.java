/*
 * Answers the engine's Platform queries from Forge's mod list, environment and game paths, and
 * builds the Forge subclasses of the engine's item types. It sends packets through
 * ForgeNetwork.CHANNEL, so the send methods depend on ForgeNetwork.register() having run. The mod
 * constructor does that right after installing this class.
 */
package com.brarira.packengine.forge;

import com.brarira.packengine.common.armor.PackEngineArmorItem;
import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.network.MeleeAttackPacket;
import com.brarira.packengine.pack.definition.ArmorDefinition;
import com.brarira.packengine.pack.definition.ItemDefinition;
import com.brarira.packengine.platform.Platform;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.network.PacketDistributor;

/** Forge implementation of {@link Platform}. */
public final class ForgePlatform implements Platform {

    @Override public boolean isModLoaded(String modId) { return ModList.get().isLoaded(modId); }

    @Override public boolean isClient() { return FMLEnvironment.dist.isClient(); }

    @Override public Path gameDir() { return FMLPaths.GAMEDIR.get(); }

    @Override
    public List<Path> modAssetRoots() {
        // One entry per mod file whose lookup succeeds. A file whose lookup throws is reported on
        // stderr and skipped, so the list can be shorter than the mod list.
        List<Path> roots = new ArrayList<>();
        for (IModFileInfo info : ModList.get().getModFiles()) {
            try {
                roots.add(info.getFile().findResource("assets"));
            } catch (Exception e) {
                System.err.println("[PackEngine] Error scanning mod file "
                        + info.getFile().getFileName() + ": " + e.getMessage());
            }
        }
        return roots;
    }

    @Override
    public PackEngineItem createItem(ItemDefinition definition) {
        return new ForgePackEngineItem(definition);
    }

    @Override
    public PackEngineArmorItem createArmorItem(ArmorDefinition definition) {
        // The Forge subclass adds the definition-based armor texture and the client extensions on
        // top of PackEngineArmorItem.
        return new ForgePackEngineArmorItem(definition);
    }

    @Override
    public void sendToTrackingAndSelf(Entity watched, Object message) {
        // Reaches every client tracking the entity, plus the entity's own client when it is a
        // player. sendToTracking below leaves that own client out.
        ForgeNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> watched), message);
    }

    @Override
    public void sendToTracking(Entity watched, Object message) {
        ForgeNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> watched), message);
    }

    @Override
    public void sendToPlayer(ServerPlayer player, Object message) {
        ForgeNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), message);
    }

    @Override
    public void sendMeleeAttack(int action) {
        // The action travels client to server. ForgeNetwork's encoder writes it as a single byte,
        // so only its low eight bits arrive.
        ForgeNetwork.CHANNEL.sendToServer(new MeleeAttackPacket(action));
    }
}
