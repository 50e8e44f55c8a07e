// Stand-in for Minecraft's net.minecraft.client.multiplayer.ClientLevel: only the members PackEngine calls.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** The client's copy of a level: the entities the server sent (the host adds them). */
public class ClientLevel extends Level {
    public ClientLevel() {
        this(Level.OVERWORLD);
    }

    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    @Override
    public List<AbstractClientPlayer> players() {
        // Builds a new list on every call from the level's entities; the game returns the level's
        // own player list.
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : entitiesById.values()) {
            if (entity instanceof AbstractClientPlayer player) players.add(player);
        }
        return players;
    }
}
