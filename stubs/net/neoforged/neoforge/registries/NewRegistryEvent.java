// Stand-in for NeoForge's net.neoforged.neoforge.registries.NewRegistryEvent: posted on the mod bus before
// content registration. PackEngine only listens to it, so it carries nothing.
package net.neoforged.neoforge.registries;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class NewRegistryEvent extends Event implements IModBusEvent {
    public NewRegistryEvent() {
    }
}
