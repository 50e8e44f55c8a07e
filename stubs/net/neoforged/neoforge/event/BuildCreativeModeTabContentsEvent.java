// Stand-in for NeoForge's net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent: posted on the mod
// bus once per creative tab; keeps the stacks listeners add so the host can read them back.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class BuildCreativeModeTabContentsEvent extends Event implements IModBusEvent {
    private final ResourceKey<CreativeModeTab> tabKey;
    private final List<ItemStack> accepted = new ArrayList<>();

    public BuildCreativeModeTabContentsEvent(ResourceKey<CreativeModeTab> tabKey) {
        this.tabKey = tabKey;
    }

    public ResourceKey<CreativeModeTab> getTabKey() {
        return tabKey;
    }

    public void accept(ItemStack stack) {
        accepted.add(stack);
    }

    public void accept(ItemLike item) {
        accept(new ItemStack(item.asItem()));
    }

    /** Host side: the stacks added to this tab, in order. */
    public List<ItemStack> getAccepted() {
        return List.copyOf(accepted);
    }
}
