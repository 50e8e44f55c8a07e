/*
 * Runs a command string on the server as the chosen entity, with its output hidden and a
 * permission level taken from the event.
 */
package com.brarira.packengine.event;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.LevelBasedPermissionSet;
import net.minecraft.server.permissions.PermissionLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record CommandEvent(String command, int permission) implements UseAction {
    @Override
    public void execute(Player player, LivingEntity target, ItemStack stack) {
        // On the client side the level is not a ServerLevel, so nothing runs.
        if (target.level() instanceof ServerLevel level) {
            // The source comes from the target entity, but its permission is set from the numeric
            // id via PermissionLevel.byId.
            level.getServer().getCommands().performPrefixedCommand(
                    target.createCommandSourceStackForNameResolution(level)
                            .withSuppressedOutput()
                            .withPermission(LevelBasedPermissionSet.forLevel(PermissionLevel.byId(permission))),
                    command);
        }
    }
}
