// Stand-in for Minecraft's net.minecraft.client.multiplayer.PlayerInfo: only the members PackEngine calls.
package net.minecraft.client.multiplayer;

import java.util.UUID;

/** One tab-list entry: a player's id and ping. */
public class PlayerInfo {
    private final UUID profileId;
    private int latency;

    public PlayerInfo(UUID profileId) {
        this.profileId = profileId;
    }

    public UUID getProfileId() {
        return profileId;
    }

    /** Ping in milliseconds; 0 while unknown. */
    public int getLatency() {
        return latency;
    }

    public void setLatency(int latency) {
        this.latency = latency;
    }
}
