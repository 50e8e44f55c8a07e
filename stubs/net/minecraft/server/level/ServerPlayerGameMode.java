// Stand-in for Minecraft's net.minecraft.server.level.ServerPlayerGameMode: the player's game mode and
// the server side of right-clicking with an item (useItem).
package net.minecraft.server.level;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameType = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameType;
    }

    public boolean changeGameModeForPlayer(GameType gameType) {
        if (gameType == this.gameType) return false;
        this.gameType = gameType;
        gameType.updatePlayerAbilities(player.getAbilities());
        return true;
    }

    public boolean isCreative() {
        return gameType.isCreative();
    }

    /**
     * Uses the held stack: nothing while it is on cooldown; otherwise the item's use(), and the held
     * stack is replaced by what a successful use says it turned into.
     */
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        // Unlike the game, creative mode does not put the stack's count or damage back after use.
        if (gameType == GameType.SPECTATOR || player.getCooldowns().isOnCooldown(stack)) return InteractionResult.PASS;
        InteractionResult result = stack.use(level, player, hand);
        if (result instanceof InteractionResult.Success success) {
            ItemStack transformed = success.heldItemTransformedTo();
            if (transformed != null && transformed != player.getItemInHand(hand)) {
                player.setItemInHand(hand, transformed);
            }
            if (player.getItemInHand(hand).isEmpty()) player.setItemInHand(hand, ItemStack.EMPTY);
        }
        return result;
    }
}
