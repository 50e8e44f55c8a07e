// Stand-in for Minecraft's net.minecraft.client.DeltaTracker: only the members PackEngine calls.
package net.minecraft.client;

/** How far the current frame is between two game ticks. */
public interface DeltaTracker {
    /**
     * The partial tick, 0 to 1. While the game is paused it stays where it was at the pause;
     * for something not running normally (frozen) it is 1.
     */
    float getGameTimeDeltaPartialTick(boolean runsNormally);

    /** The frame clock the host drives. */
    class Timer implements DeltaTracker {
        private float partialTick;
        private float pausedPartialTick;
        private boolean paused;

        @Override
        public float getGameTimeDeltaPartialTick(boolean runsNormally) {
            if (!runsNormally) return 1.0F;
            return paused ? pausedPartialTick : partialTick;
        }

        /**
         * Set directly by the host; the game's Timer works it out each frame from elapsed real
         * time.
         */
        public void setPartialTick(float partialTick) {
            this.partialTick = partialTick;
        }

        public void setPaused(boolean paused) {
            if (paused && !this.paused) pausedPartialTick = partialTick;
            this.paused = paused;
        }
    }
}
