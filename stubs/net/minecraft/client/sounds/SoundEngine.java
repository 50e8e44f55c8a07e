// Stand-in for Minecraft's net.minecraft.client.sounds.SoundEngine: only the members PackEngine calls.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;

import org.jetbrains.annotations.Nullable;

/**
 * Plays sound instances on channels (no audio is made), ticks the tickable ones and drops
 * whatever has stopped.
 */
public class SoundEngine {
    private final ChannelAccess channelAccess = new ChannelAccess();
    private final Map<SoundInstance, ChannelAccess.ChannelHandle> instanceToChannel = new HashMap<>();
    private final List<TickableSoundInstance> tickingSounds = new ArrayList<>();
    private final List<BiConsumer<SoundInstance, Channel>> playListeners = new ArrayList<>();

    /** Host: called with each sound and its channel once the channel has started playing. */
    public void addPlayListener(BiConsumer<SoundInstance, Channel> listener) {
        playListeners.add(listener);
    }

    public void play(SoundInstance sound) {
        // A tickable sound stopped before it started is never played.
        if (sound instanceof TickableSoundInstance tickable && tickable.isStopped()) return;
        if (instanceToChannel.containsKey(sound)) return;
        ChannelAccess.ChannelHandle handle = channelAccess.createHandle();
        instanceToChannel.put(sound, handle);
        if (sound instanceof TickableSoundInstance tickable) tickingSounds.add(tickable);
        // Here the channel starts and the listeners run inside play(). Minecraft first resolves
        // the sound from sounds.json, skips unknown ones, and starts the channel asynchronously.
        handle.execute(channel -> {
            channel.play();
            for (BiConsumer<SoundInstance, Channel> listener : playListeners) listener.accept(sound, channel);
        });
    }

    public void stop(SoundInstance sound) {
        ChannelAccess.ChannelHandle handle = instanceToChannel.remove(sound);
        if (handle != null) handle.release();
        tickingSounds.remove(sound);
    }

    public void stopAll() {
        channelAccess.clear();
        instanceToChannel.clear();
        tickingSounds.clear();
    }

    public boolean isActive(SoundInstance sound) {
        ChannelAccess.ChannelHandle handle = instanceToChannel.get(sound);
        return handle != null && !handle.isStopped();
    }

    /**
     * Unless paused, ticks every tickable sound still going; then drops sounds that stopped
     * themselves and channels that finished.
     */
    public void tick(boolean paused) {
        if (!paused) {
            for (TickableSoundInstance sound : new ArrayList<>(tickingSounds)) {
                if (!sound.isStopped()) sound.tick();
            }
        }
        // The volume, pitch and position of a ticked sound never reach its channel here. Minecraft
        // copies them onto the channel after each tick.
        for (SoundInstance sound : new ArrayList<>(instanceToChannel.keySet())) {
            boolean selfStopped = sound instanceof TickableSoundInstance tickable && tickable.isStopped();
            if (selfStopped || instanceToChannel.get(sound).isStopped()) stop(sound);
        }
    }

    public void pause() {
        channelAccess.executeOnChannels(Channel::pause);
    }

    public void resume() {
        channelAccess.executeOnChannels(Channel::unpause);
    }

    /** Host: the channel a sound plays on, or null when it is not playing. */
    @Nullable
    public Channel channel(SoundInstance sound) {
        ChannelAccess.ChannelHandle handle = instanceToChannel.get(sound);
        if (handle == null) return null;
        Channel[] found = new Channel[1];
        handle.execute(channel -> found[0] = channel);
        return found[0];
    }

    /** Host: the sounds currently on a channel. */
    public List<SoundInstance> activeSounds() {
        return List.copyOf(instanceToChannel.keySet());
    }
}
