// Stand-in for Minecraft's net.minecraft.world.item.context.UseOnContext: a player using an item on a block.
package net.minecraft.world.item.context;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class UseOnContext {
    private final Level level;
    private final Player player;
    private final InteractionHand hand;
    private final ItemStack itemStack;
    /**
     * Only a click point; Minecraft's context holds a block hit result with the clicked block and
     * face, absent here.
     */
    private final Vec3 clickLocation;

    public UseOnContext(Player player, InteractionHand hand, Vec3 clickLocation) {
        this(player.level(), player, hand, player.getItemInHand(hand), clickLocation);
    }

    public UseOnContext(Level level, Player player, InteractionHand hand, ItemStack itemStack, Vec3 clickLocation) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.itemStack = itemStack;
        this.clickLocation = clickLocation;
    }

    public Level getLevel() {
        return level;
    }

    public Player getPlayer() {
        return player;
    }

    public InteractionHand getHand() {
        return hand;
    }

    public ItemStack getItemInHand() {
        return itemStack;
    }

    public Vec3 getClickLocation() {
        return clickLocation;
    }
}
