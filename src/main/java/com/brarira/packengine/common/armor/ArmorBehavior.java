/*
 * Optional hooks that PackEngineArmorItem consults for every armor item, walking the registered
 * behaviors in list order. Each default gives the answer that leaves the decision to the next
 * behavior or the item itself: null for use, false for both stacking hooks, an empty Optional for
 * images, and no tooltip lines. For use, stacking and tooltip images the first non-default answer
 * wins and later behaviors are not asked.
 */
package com.brarira.packengine.common.armor;

import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Pluggable interaction hooks for {@link PackEngineArmorItem}, queried in order from
 * {@link com.brarira.packengine.api.PackEngineArmorApi#behaviors()}.
 */
public interface ArmorBehavior {

    /**
     * Returning null passes to the next behavior and finally to Item.use; any non-null result ends
     * the search.
     */
    default @Nullable InteractionResult use(PackEngineArmorItem item, Level level, Player player, InteractionHand hand) {
        return null;
    }

    default boolean stackedOnOther(PackEngineArmorItem item, ItemStack self, Slot slot, ClickAction action, Player player) {
        return false;
    }

    default boolean otherStackedOnMe(PackEngineArmorItem item, ItemStack self, ItemStack other, Slot slot, ClickAction action, Player player, SlotAccess access) {
        return false;
    }

    default void appendHoverText(PackEngineArmorItem item, ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltipAdder, TooltipFlag flag) {
    }

    default Optional<TooltipComponent> tooltipImage(PackEngineArmorItem item, ItemStack stack) {
        return Optional.empty();
    }

    /** One {@code false} from any behavior keeps the item out of container items. */
    default boolean canFitInsideContainerItems(PackEngineArmorItem item) {
        return true;
    }
}
