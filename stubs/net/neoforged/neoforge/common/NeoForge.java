// Stand-in for NeoForge's net.neoforged.neoforge.common.NeoForge: the game event bus (a real bus from the bus jar).
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    /** The game bus: player, level, tick, render and sound events are posted here. */
    public static final IEventBus EVENT_BUS = BusBuilder.builder().build();

    private NeoForge() {
    }
}
