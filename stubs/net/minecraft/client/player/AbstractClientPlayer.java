// Stand-in for Minecraft's net.minecraft.client.player.AbstractClientPlayer: only the members PackEngine calls.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;

/** A player as the client sees it: a player with a skin. */
public abstract class AbstractClientPlayer extends Player {
    /** The skin a player has until the host gives it another. */
    public static final PlayerSkin DEFAULT_SKIN = new PlayerSkin(
            new ClientAsset.ResourceTexture(Identifier.withDefaultNamespace("entity/player/wide/steve")),
            null, null, PlayerModelType.WIDE, true);

    private PlayerSkin skin = DEFAULT_SKIN;

    protected AbstractClientPlayer(ClientLevel level, String name) {
        super(level, name);
    }

    /**
     * Returns whatever skin was last set; the game reads the skin from the player's tab-list
     * entry, else a default chosen by the player's id.
     */
    public PlayerSkin getSkin() {
        return skin;
    }

    /** Host: the player's skin (texture and wide or slim arms). */
    public void setSkin(PlayerSkin skin) {
        this.skin = skin;
    }
}
