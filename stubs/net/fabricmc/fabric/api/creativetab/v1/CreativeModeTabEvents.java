// Stand-in for Fabric API's net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents: run for every
// creative tab as the game builds its contents, adding to them.
package net.fabricmc.fabric.api.creativetab.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.world.item.CreativeModeTab;

public final class CreativeModeTabEvents {
    public static final Event<ModifyOutputAll> MODIFY_OUTPUT_ALL = new Event<>(listeners -> (tab, output) ->
            listeners.forEach(listener -> listener.modifyOutput(tab, output)));

    private CreativeModeTabEvents() {
    }

    @FunctionalInterface
    public interface ModifyOutputAll {
        void modifyOutput(CreativeModeTab tab, CreativeModeTab.Output output);
    }
}
