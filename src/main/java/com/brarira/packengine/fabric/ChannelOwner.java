package com.brarira.packengine.fabric;

import net.minecraft.client.resources.sounds.SoundInstance;

/**
 * Mixed onto Minecraft's `Channel` wrapper so each channel remembers which
 * {@link SoundInstance} it belongs to.
 */
public interface ChannelOwner {
    /**
     * Null clears the owner, so the channel's next play is not captured.
     */
    void packengine$setOwner(SoundInstance owner);
}
