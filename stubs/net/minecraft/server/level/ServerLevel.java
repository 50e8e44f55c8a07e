// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: a server-side level; tick() ticks
// its entities and advances the game time.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    public void addNewPlayer(ServerPlayer player) {
        if (!players.contains(player)) players.add(player);
        addFreshEntity(player);
    }

    public void removePlayerImmediately(ServerPlayer player) {
        players.remove(player);
        removeEntity(player);
    }

    public Entity getEntity(UUID uuid) {
        for (Entity entity : entitiesById.values()) {
            if (entity.getUUID().equals(uuid)) return entity;
        }
        return null;
    }

    public ServerPlayer getPlayerByUUID(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) return player;
        }
        return null;
    }

    /**
     * hasTimeLeft is ignored, while the game's level also runs weather, block ticks and chunk work
     * here.
     */
    public void tick(BooleanSupplier hasTimeLeft) {
        tickEntities();
        players.removeIf(Entity::isRemoved);
    }
}
