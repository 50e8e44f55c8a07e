// Stand-in for Minecraft's net.minecraft.world.item.equipment.Equippable: the slot an item is worn in
// and its equip sound; swapWithEquipmentSlot puts it on.
package net.minecraft.world.item.equipment;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public record Equippable(EquipmentSlot slot, Holder<SoundEvent> equipSound, boolean swappable) {
    public static Builder builder(EquipmentSlot slot) {
        return new Builder(slot);
    }

    /** Swaps the held stack with what the player wears in this slot. */
    public InteractionResult swapWithEquipmentSlot(ItemStack inHand, Player player) {
        // Minecraft's version also checks that the slot is usable and not locked by a
        // binding-curse effect, and lets creative players keep the held stack; none of that
        // happens here.
        ItemStack worn = player.getItemBySlot(slot);
        if (ItemStack.isSameItemSameComponents(inHand, worn)) return InteractionResult.FAIL;
        ItemStack toWear = inHand.copyWithCount(1);
        if (inHand.getCount() <= 1) {
            player.setItemSlot(slot, toWear);
            return InteractionResult.SUCCESS.heldItemTransformedTo(worn.isEmpty() ? ItemStack.EMPTY : worn.copy());
        }
        inHand.shrink(1);
        player.setItemSlot(slot, toWear);
        if (!worn.isEmpty() && !player.getInventory().add(worn.copy())) player.drop(worn.copy(), false);
        return InteractionResult.SUCCESS.heldItemTransformedTo(inHand);
    }

    public static class Builder {
        private final EquipmentSlot slot;
        private Holder<SoundEvent> equipSound = SoundEvents.ARMOR_EQUIP_GENERIC;
        private boolean swappable = true;

        Builder(EquipmentSlot slot) {
            this.slot = slot;
        }

        public Builder setEquipSound(Holder<SoundEvent> sound) {
            this.equipSound = sound;
            return this;
        }

        public Builder setSwappable(boolean swappable) {
            this.swappable = swappable;
            return this;
        }

        public Equippable build() {
            return new Equippable(slot, equipSound, swappable);
        }
    }
}
