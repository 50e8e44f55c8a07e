// Stand-in for Minecraft's net.minecraft.commands.CommandSourceStack: who runs a command, where, and
// with which permissions.
package net.minecraft.commands;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Minecraft's version also holds a command source, a rotation, a display name and result
 * callbacks. This one keeps only these seven values.
 */
public class CommandSourceStack {
    private final Entity entity;
    private final Vec3 position;
    private final ServerLevel level;
    private final String textName;
    private final PermissionSet permissions;
    private final boolean silent;
    private final MinecraftServer server;

    public CommandSourceStack(Entity entity, Vec3 position, ServerLevel level, String textName,
                              PermissionSet permissions, boolean silent, MinecraftServer server) {
        this.entity = entity;
        this.position = position;
        this.level = level;
        this.textName = textName;
        this.permissions = permissions;
        this.silent = silent;
        this.server = server;
    }

    public CommandSourceStack withSuppressedOutput() {
        return new CommandSourceStack(entity, position, level, textName, permissions, true, server);
    }

    public CommandSourceStack withPermission(PermissionSet permissions) {
        return new CommandSourceStack(entity, position, level, textName, permissions, silent, server);
    }

    public Entity getEntity() {
        return entity;
    }

    public ServerPlayer getPlayer() {
        return entity instanceof ServerPlayer player ? player : null;
    }

    public Vec3 getPosition() {
        return position;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public String getTextName() {
        return textName;
    }

    public PermissionSet permissions() {
        return permissions;
    }

    public boolean isSilent() {
        return silent;
    }

    public MinecraftServer getServer() {
        return server;
    }
}
