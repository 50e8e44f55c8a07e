// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayer: a player on the server, made plainly
// from a server, a level and a name; its connection records the packets sent to it.
package net.minecraft.server.level;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.stats.StatsCounter;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends net.minecraft.world.entity.player.Player {
    private final MinecraftServer server;
    public ServerGamePacketListenerImpl connection;
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode(this);
    private PermissionSet permissions = LevelBasedPermissionSet.ALL;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
        // The game assigns connection when the player logs in; here every player gets a recording
        // connection as soon as it is built.
        this.connection = new ServerGamePacketListenerImpl(server, this);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }

    public MinecraftServer getServer() {
        return server;
    }

    public GameType gameMode() {
        return gameMode.getGameModeForPlayer();
    }

    public boolean setGameMode(GameType gameType) {
        return gameMode.changeGameModeForPlayer(gameType);
    }

    @Override
    public boolean isCreative() {
        return gameMode.getGameModeForPlayer() == GameType.CREATIVE;
    }

    @Override
    public boolean isSpectator() {
        return gameMode.getGameModeForPlayer() == GameType.SPECTATOR;
    }

    public StatsCounter getStats() {
        return getStatsCounter();
    }

    @Override
    public PermissionSet permissions() {
        return permissions;
    }

    /** The player's own permission level (an operator's level in the game). */
    public void setPermissions(PermissionSet permissions) {
        this.permissions = permissions;
    }
}
