// Stand-in for Minecraft's net.minecraft.world.entity.Avatar: a player-like living entity with a
// skin and its outer layers. Only the members PackEngine's hooks and the avatar renderer call.
package net.minecraft.world.entity;

import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.level.Level;

public abstract class Avatar extends LivingEntity {
    protected Avatar(Level level) {
        super(level);
    }

    /** Whether the skin's outer layer {@code part} is shown. */
    public abstract boolean isModelPartShown(PlayerModelPart part);
}
