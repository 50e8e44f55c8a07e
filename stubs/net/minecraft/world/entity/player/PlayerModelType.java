// Stand-in for Minecraft's net.minecraft.world.entity.player.PlayerModelType: wide or slim arms.
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    SLIM("slim"), WIDE("wide");

    private final String id;

    PlayerModelType(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }
}
