// Stand-in for Minecraft's net.minecraft.world.level.GameType: the game modes.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

/**
 * Unlike Minecraft's GameType, this stub does not implement StringRepresentable, so it has no
 * codec.
 */
public enum GameType {
    SURVIVAL(0, "survival"), CREATIVE(1, "creative"), ADVENTURE(2, "adventure"), SPECTATOR(3, "spectator");

    private final int id;
    private final String name;

    GameType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isCreative() {
        return this == CREATIVE;
    }

    public boolean isSurvival() {
        return this == SURVIVAL || this == ADVENTURE;
    }

    public void updatePlayerAbilities(Abilities abilities) {
        abilities.instabuild = this == CREATIVE;
        abilities.mayfly = this == CREATIVE || this == SPECTATOR;
        abilities.invulnerable = this == CREATIVE || this == SPECTATOR;
        abilities.flying = this == SPECTATOR || abilities.flying && abilities.mayfly;
        abilities.mayBuild = this != ADVENTURE && this != SPECTATOR;
    }
}
