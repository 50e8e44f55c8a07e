// Stand-in for Minecraft's net.minecraft.client.sounds.SoundManager: only the members PackEngine calls.
package net.minecraft.client.sounds;

import net.minecraft.client.resources.sounds.SoundInstance;

/** The client's sound front end; the work is done by its {@link SoundEngine}. */
public class SoundManager {
    /**
     * Nothing here loads sound definitions. The game's manager is a reload listener that reads
     * each pack's sounds.json.
     */
    private final SoundEngine soundEngine = new SoundEngine();

    public void play(SoundInstance sound) {
        soundEngine.play(sound);
    }

    public void stop(SoundInstance sound) {
        soundEngine.stop(sound);
    }

    public void stop() {
        soundEngine.stopAll();
    }

    public boolean isActive(SoundInstance sound) {
        return soundEngine.isActive(sound);
    }

    public void tick(boolean paused) {
        soundEngine.tick(paused);
    }

    public void pause() {
        soundEngine.pause();
    }

    public void resume() {
        soundEngine.resume();
    }

    /** Host: the engine behind this manager. */
    public SoundEngine getSoundEngine() {
        return soundEngine;
    }
}
