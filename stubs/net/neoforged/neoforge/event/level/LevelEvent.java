// Stand-in for NeoForge's net.neoforged.neoforge.event.level.LevelEvent: posted on NeoForge.EVENT_BUS for a level.
package net.neoforged.neoforge.event.level;

import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class LevelEvent extends Event {
    private final Level level;

    protected LevelEvent(Level level) {
        this.level = level;
    }

    /**
     * Returns Level; NeoForge's returns LevelAccessor.
     */
    public Level getLevel() {
        return level;
    }

    /** Posted when a level (client or server) is unloaded. */
    public static class Unload extends LevelEvent {
        public Unload(Level level) {
            super(level);
        }
    }
}
