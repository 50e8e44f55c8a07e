// Stand-in for Minecraft's net.minecraft.server.permissions.PermissionSet: what a command source may do.
package net.minecraft.server.permissions;

public interface PermissionSet {
    /** The operator level this set amounts to. */
    PermissionLevel level();
}
