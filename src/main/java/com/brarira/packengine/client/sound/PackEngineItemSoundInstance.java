package com.brarira.packengine.client.sound;

import com.mojang.blaze3d.audio.Channel;
import com.brarira.packengine.runtime.SoundGroup;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Client-side item sound that follows its bound entity and stops once that entity is gone.
 * Its audio channel, once captured, is used to pause and resume playback.
 */
public class PackEngineItemSoundInstance extends AbstractTickableSoundInstance {

    /**
     * Matched only by PackEngineSoundManager.stop; the sound's position and lifetime come from
     * boundId instead.
     */
    private final int ownerId;
    private final int boundId;
    private final SoundGroup group;

    /** Set the first time a tick saw the bound entity; lets tick() tell a vanished entity from one not yet spawned. */
    private boolean everResolved;

    /** This instance's audio channel once captured; null before that and after release. */
    @Nullable
    private volatile Channel channel;

    public PackEngineItemSoundInstance(SoundEvent sound, float volume, float pitch,
                                       int ownerId, int boundId,
                                       double x, double y, double z,
                                       SoundGroup group) {
        // Always routed through the PLAYERS category, with a fresh random source per instance.
        super(sound, SoundSource.PLAYERS, RandomSource.create());
        this.volume = volume;
        this.pitch = pitch;
        this.x = x;
        this.y = y;
        this.z = z;
        // Plays once and starts without delay; after that, only tick() or an explicit stop ends it
        // early.
        this.looping = false;
        this.delay = 0;
        this.ownerId = ownerId;
        this.boundId = boundId;
        this.group = group;
    }

    public int ownerId() {
        return ownerId;
    }

    public SoundGroup group() {
        return group;
    }

    /** Mark this sound as stopped. */
    public void requestStop() {
        stop();
    }

    @Override
    public void tick() {
        ClientLevel level = Minecraft.getInstance().level;
        // No client level means the world was left, so nothing can be followed any more.
        if (level == null) {
            stop();
            return;
        }
        Entity bound = level.getEntity(boundId);
        if (bound == null) {
            // Only stop if the entity was seen before - it might not have spawned into the client
            // world yet.
            if (everResolved) stop();
            return;
        }
        everResolved = true;
        // A dead LivingEntity counts as gone even before it is removed from the level.
        boolean gone = bound.isRemoved()
            || (bound instanceof LivingEntity living && !living.isAlive());
        if (gone) {
            stop();
            return;
        }
        // Follow the bound entity.
        x = bound.getX();
        y = bound.getY();
        z = bound.getZ();
    }

    /** Record the audio channel this instance is playing on. */
    void attachChannel(Channel channel) {
        this.channel = channel;
    }

    /** Drop the held channel. */
    void releaseChannel() {
        this.channel = null;
    }

    /**
     * Pause or resume the audio while keeping its playback position.
     * No-op while no channel is attached.
     */
    void setPaused(boolean paused) {
        // Read the volatile field once so a releaseChannel() between the null check and the call
        // cannot cause a NullPointerException.
        Channel activeChannel = this.channel;
        if (activeChannel == null) {
            return;
        }
        if (paused) {
            activeChannel.pause();
        } else {
            activeChannel.unpause();
        }
    }
}
