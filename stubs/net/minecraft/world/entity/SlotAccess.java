// Stand-in for Minecraft's net.minecraft.world.entity.SlotAccess: read/write access to one slot.
package net.minecraft.world.entity;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public interface SlotAccess {
    ItemStack get();

    boolean set(ItemStack stack);

    static SlotAccess forContainer(Container container, int slot) {
        return new SlotAccess() {
            @Override
            public ItemStack get() {
                return container.getItem(slot);
            }

            @Override
            public boolean set(ItemStack stack) {
                container.setItem(slot, stack);
                return true;
            }
        };
    }
}
