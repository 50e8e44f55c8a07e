// Stand-in for Minecraft's net.minecraft.client.player.RemotePlayer: only the members PackEngine calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

/** Another player, as this client sees them. */
public class RemotePlayer extends AbstractClientPlayer {
    public RemotePlayer(ClientLevel level, String name) {
        super(level, name);
    }
}
