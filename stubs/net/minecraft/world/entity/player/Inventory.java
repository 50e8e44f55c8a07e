// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory: 36 main slots (0..8 the hotbar)
// with a selected slot; slots 36..39 are the armour (feet..head) and 40 the off hand, held by the player.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SELECTION_SIZE = 9;
    public static final int SLOT_OFFHAND = 40;
    private static final EquipmentSlot[] EQUIPMENT_SLOTS = {
            EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};

    public final Player player;
    private final ItemStack[] items = new ItemStack[INVENTORY_SIZE];
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    public static boolean isHotbarSlot(int slot) {
        return slot >= 0 && slot < SELECTION_SIZE;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (!isHotbarSlot(slot)) throw new IllegalArgumentException("Invalid selected slot " + slot);
        this.selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items[selected];
    }

    public ItemStack setSelectedItem(ItemStack stack) {
        ItemStack old = items[selected];
        items[selected] = stack;
        return old;
    }

    @Override
    public int getContainerSize() {
        return INVENTORY_SIZE + EQUIPMENT_SLOTS.length;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot < INVENTORY_SIZE) return items[slot];
        return player.getItemBySlot(EQUIPMENT_SLOTS[slot - INVENTORY_SIZE]);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot < INVENTORY_SIZE) items[slot] = stack;
        else player.setItemSlot(EQUIPMENT_SLOTS[slot - INVENTORY_SIZE], stack);
    }

    public int getFreeSlot() {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (items[i].isEmpty()) return i;
        }
        return -1;
    }

    /**
     * Merges the stack into matching stacks (selected slot first), then into free slots. The stack
     * shrinks by what went in; true when all of it did.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        mergeInto(selected, stack);
        // Only main slots are topped up here; Minecraft also tries the off-hand stack right after
        // the selected one.
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) mergeInto(i, stack);
        while (!stack.isEmpty()) {
            int free = getFreeSlot();
            // A full inventory gives false even for a creative player; Minecraft then empties the
            // stack and gives true.
            if (free < 0) return false;
            items[free] = stack.split(Math.min(stack.getCount(), stack.getMaxStackSize()));
        }
        return true;
    }

    private void mergeInto(int slot, ItemStack stack) {
        ItemStack existing = items[slot];
        if (existing.isEmpty() || !existing.isStackable() || !ItemStack.isSameItemSameComponents(existing, stack)) return;
        int moved = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
        if (moved > 0) {
            existing.grow(moved);
            stack.shrink(moved);
        }
    }

    public void clearContent() {
        Arrays.fill(items, ItemStack.EMPTY);
        for (EquipmentSlot slot : EQUIPMENT_SLOTS) player.setItemSlot(slot, ItemStack.EMPTY);
    }
}
