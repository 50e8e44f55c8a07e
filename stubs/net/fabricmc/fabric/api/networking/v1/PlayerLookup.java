// Stand-in for Fabric API's net.fabricmc.fabric.api.networking.v1.PlayerLookup: which server players
// see an entity.
package net.fabricmc.fabric.api.networking.v1;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public final class PlayerLookup {
    private PlayerLookup() {
    }

    /** The server players in the entity's level, the entity itself excepted (a player doesn't track itself). */
    public static Collection<ServerPlayer> tracking(Entity entity) {
        List<ServerPlayer> out = new ArrayList<>();
        // Every other server player in the level counts here; Fabric API counts only the players
        // whose tracker sees the entity.
        for (Player player : entity.level().players()) {
            if (player != entity && player instanceof ServerPlayer serverPlayer) out.add(serverPlayer);
        }
        return out;
    }
}
