// Stand-in for FML's net.neoforged.fml.event.IModBusEvent: marker for events posted on a mod's bus.
// A host may build the mod bus with BusBuilder.builder().markerType(IModBusEvent.class).
package net.neoforged.fml.event;

public interface IModBusEvent {
}
