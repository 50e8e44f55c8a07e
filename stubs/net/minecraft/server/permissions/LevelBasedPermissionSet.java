// Stand-in for Minecraft's net.minecraft.server.permissions.LevelBasedPermissionSet: a permission set
// given by an operator level.
package net.minecraft.server.permissions;

public interface LevelBasedPermissionSet extends PermissionSet {
    LevelBasedPermissionSet ALL = () -> PermissionLevel.ALL;
    LevelBasedPermissionSet MODERATOR = () -> PermissionLevel.MODERATORS;
    LevelBasedPermissionSet GAMEMASTER = () -> PermissionLevel.GAMEMASTERS;
    LevelBasedPermissionSet ADMIN = () -> PermissionLevel.ADMINS;
    LevelBasedPermissionSet OWNER = () -> PermissionLevel.OWNERS;

    static LevelBasedPermissionSet forLevel(PermissionLevel level) {
        return switch (level) {
            case ALL -> ALL;
            case MODERATORS -> MODERATOR;
            case GAMEMASTERS -> GAMEMASTER;
            case ADMINS -> ADMIN;
            case OWNERS -> OWNER;
        };
    }
}
