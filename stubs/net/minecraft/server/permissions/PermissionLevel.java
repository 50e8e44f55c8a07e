// Stand-in for Minecraft's net.minecraft.server.permissions.PermissionLevel: operator levels 0..4.
package net.minecraft.server.permissions;

public enum PermissionLevel {
    ALL(0), MODERATORS(1), GAMEMASTERS(2), ADMINS(3), OWNERS(4);

    private final int id;

    PermissionLevel(int id) {
        this.id = id;
    }

    public int id() {
        return id;
    }

    public boolean isEqualOrHigherThan(PermissionLevel other) {
        return id >= other.id;
    }

    /** The level with this id; ids out of range are clamped to 0..4. */
    public static PermissionLevel byId(int id) {
        PermissionLevel[] values = values();
        return values[Math.max(0, Math.min(values.length - 1, id))];
    }
}
