// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientPacketListener: only the members PackEngine calls.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.jetbrains.annotations.Nullable;

/** The client's connection to a server, as far as its tab list goes. */
public class ClientPacketListener {
    private final Map<UUID, PlayerInfo> playerInfoMap = new LinkedHashMap<>();

    /** Host: adds (or replaces) a tab-list entry, as the server's player-info packet would. */
    public void addPlayerInfo(PlayerInfo info) {
        playerInfoMap.put(info.getProfileId(), info);
    }

    public void removePlayerInfo(UUID id) {
        playerInfoMap.remove(id);
    }

    @Nullable
    public PlayerInfo getPlayerInfo(UUID id) {
        return playerInfoMap.get(id);
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return playerInfoMap.values();
    }
}
