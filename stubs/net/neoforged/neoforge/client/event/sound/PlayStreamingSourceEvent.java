// Stand-in for NeoForge's net.neoforged.neoforge.client.event.sound.PlayStreamingSourceEvent: posted on
// NeoForge.EVENT_BUS when a streamed sound starts on its channel.
package net.neoforged.neoforge.client.event.sound;

import com.mojang.blaze3d.audio.Channel;
import net.minecraft.client.resources.sounds.SoundInstance;

public class PlayStreamingSourceEvent extends SoundEvent.SoundSourceEvent {
    public PlayStreamingSourceEvent(SoundInstance sound, Channel channel) {
        super(sound, channel);
    }
}
