// Stand-in for Minecraft's net.minecraft.client.resources.sounds.TickableSoundInstance: only the members PackEngine calls.
package net.minecraft.client.resources.sounds;

/** A sound the engine ticks every game tick until it reports itself stopped. */
public interface TickableSoundInstance extends SoundInstance {
    boolean isStopped();

    void tick();
}
