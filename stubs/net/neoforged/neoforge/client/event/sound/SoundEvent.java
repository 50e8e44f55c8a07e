// Stand-in for NeoForge's net.neoforged.neoforge.client.event.sound.SoundEvent: base of the client sound events.
package net.neoforged.neoforge.client.event.sound;

import com.mojang.blaze3d.audio.Channel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.neoforged.bus.api.Event;

/**
 * Carries no sound engine, unlike NeoForge's, which offers getEngine.
 */
public abstract class SoundEvent extends Event {
    protected SoundEvent() {
    }

    /** A sound that has started playing on a sound channel. */
    public abstract static class SoundSourceEvent extends SoundEvent {
        private final SoundInstance sound;
        private final Channel channel;

        protected SoundSourceEvent(SoundInstance sound, Channel channel) {
            this.sound = sound;
            this.channel = channel;
        }

        public SoundInstance getSound() {
            return sound;
        }

        public Channel getChannel() {
            return channel;
        }
    }
}
