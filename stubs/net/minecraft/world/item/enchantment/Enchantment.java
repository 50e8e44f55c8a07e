// Stand-in for Minecraft's net.minecraft.world.item.enchantment.Enchantment: which items an enchantment
// may go on (supported) and is offered for (primary).
package net.minecraft.world.item.enchantment;

import java.util.Optional;

import net.minecraft.core.HolderSet;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record Enchantment(Component description, HolderSet<Item> supportedItems, Optional<HolderSet<Item>> primaryItems, int maxLevel) {
    public boolean isSupportedItem(ItemStack stack) {
        return stack.is(supportedItems);
    }

    public boolean isPrimaryItem(ItemStack stack) {
        return isSupportedItem(stack) && (primaryItems.isEmpty() || stack.is(primaryItems.get()));
    }

    public int getMaxLevel() {
        return maxLevel;
    }
}
