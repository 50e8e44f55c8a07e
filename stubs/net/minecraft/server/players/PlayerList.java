// Stand-in for Minecraft's net.minecraft.server.players.PlayerList: the players on the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** Joins the player: listed here and added to its level. */
    public void placeNewPlayer(ServerPlayer player) {
        // Joining here only lists the player and adds it to its level, unlike Minecraft, which
        // also takes the player's connection and sends the join packets.
        if (!players.contains(player)) players.add(player);
        player.level().addNewPlayer(player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player);
        player.level().removePlayerImmediately(player);
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) {
            if (player.getUUID().equals(uuid)) return player;
        }
        return null;
    }

    public int getPlayerCount() {
        return players.size();
    }

    public MinecraftServer getServer() {
        return server;
    }
}
