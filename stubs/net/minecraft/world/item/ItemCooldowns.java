// Stand-in for Minecraft's net.minecraft.world.item.ItemCooldowns: cooldowns per cooldown group
// (an item's group is its registry id), counted down by tick().
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public class ItemCooldowns {
    private final Map<Identifier, int[]> cooldowns = new HashMap<>(); // group -> {startTick, endTick}
    private int tickCount;

    public boolean isOnCooldown(ItemStack stack) {
        return getCooldownPercent(stack, 0.0F) > 0.0F;
    }

    public float getCooldownPercent(ItemStack stack, float partialTick) {
        int[] c = cooldowns.get(getCooldownGroup(stack));
        if (c == null) return 0.0F;
        float total = c[1] - c[0];
        float left = c[1] - (tickCount + partialTick);
        return total <= 0 ? 0.0F : Math.max(0.0F, Math.min(1.0F, left / total));
    }

    /** Ticks left on the group's cooldown, 0 when none. */
    public int getRemainingTicks(Identifier group) {
        int[] c = cooldowns.get(group);
        return c == null ? 0 : Math.max(0, c[1] - tickCount);
    }

    public void tick() {
        tickCount++;
        cooldowns.values().removeIf(c -> c[1] <= tickCount);
    }

    /**
     * Always the item's registry id here; Minecraft's ItemCooldowns first uses the cooldown group
     * named by the stack's USE_COOLDOWN component when it has one.
     */
    public Identifier getCooldownGroup(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem());
    }

    public void addCooldown(ItemStack stack, int ticks) {
        addCooldown(getCooldownGroup(stack), ticks);
    }

    public void addCooldown(Identifier group, int ticks) {
        cooldowns.put(group, new int[] {tickCount, tickCount + ticks});
    }

    public void removeCooldown(Identifier group) {
        cooldowns.remove(group);
    }
}
