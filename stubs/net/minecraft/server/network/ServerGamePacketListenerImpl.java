// Stand-in for Minecraft's net.minecraft.server.network.ServerGamePacketListenerImpl: a player's
// connection; send() records each packet sent to the player.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private final MinecraftServer server;
    private final List<Packet<?>> sent = new ArrayList<>();

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    /**
     * Only keeps the packet in the list; nothing is encoded or sent, as the game's connection
     * does.
     */
    public void send(Packet<?> packet) {
        sent.add(packet);
    }

    /** Every packet sent on this connection, oldest first. */
    public List<Packet<?>> getSentPackets() {
        return Collections.unmodifiableList(sent);
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
