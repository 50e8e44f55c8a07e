// Stand-in for NeoForge's net.neoforged.neoforge.client.event.sound.PlaySoundSourceEvent: posted on
// NeoForge.EVENT_BUS when a regular (non-streamed) sound starts on its channel.
package net.neoforged.neoforge.client.event.sound;

import com.mojang.blaze3d.audio.Channel;
import net.minecraft.client.resources.sounds.SoundInstance;

public class PlaySoundSourceEvent extends SoundEvent.SoundSourceEvent {
    public PlaySoundSourceEvent(SoundInstance sound, Channel channel) {
        super(sound, channel);
    }
}
