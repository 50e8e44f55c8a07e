// Stand-in for Minecraft's consume-item advancement trigger: records each trigger (player, stack).
package net.minecraft.advancements.triggers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class ConsumeItemTrigger {
    private final List<Triggered> triggered = new ArrayList<>();

    public record Triggered(ServerPlayer player, ItemStack stack) {
    }

    public void trigger(ServerPlayer player, ItemStack stack) {
        // Only records a copied stack; the game's trigger tests the player's advancement criteria
        // instead.
        triggered.add(new Triggered(player, stack.copy()));
    }

    /** Every trigger so far, oldest first. */
    public List<Triggered> getTriggered() {
        return Collections.unmodifiableList(triggered);
    }
}
