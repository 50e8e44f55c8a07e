package com.brarira.packengine.client.sound;

import com.mojang.blaze3d.audio.Channel;
import com.brarira.packengine.network.PlayItemSoundPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;

/**
 * Tracks active client-side item sounds so they can be stopped by owner and group, and paused
 * together with the game through their captured audio channels.
 */
public final class PackEngineSoundManager {

    /**
     * Every sound started by play() stays here until stop, clear or prune removes it.
     */
    private static final List<PackEngineItemSoundInstance> ACTIVE = new ArrayList<>();
    /**
     * Last pause state pushed to the channels; syncPauseState acts only when the game's state
     * differs from it.
     */
    private static boolean paused;

    private PackEngineSoundManager() {}

    public static void play(PlayItemSoundPacket msg) {
        Minecraft mc = Minecraft.getInstance();
        // Without a level the sound is neither played nor tracked.
        if (mc.level == null) return;

        SoundEvent sound = SoundEvent.createVariableRangeEvent(msg.sound());
        PackEngineItemSoundInstance instance = new PackEngineItemSoundInstance(
            sound, msg.volume(), msg.pitch(),
            msg.ownerId(), msg.boundId(),
            msg.x(), msg.y(), msg.z(), msg.group()
        );
        ACTIVE.add(instance);
        mc.getSoundManager().play(instance);
    }

    public static void stop(int ownerId, int groupMask) {
        Minecraft mc = Minecraft.getInstance();
        // Walk backwards so remove(i) does not shift an unvisited element into the current index.
        for (int i = ACTIVE.size() - 1; i >= 0; i--) {
            PackEngineItemSoundInstance instance = ACTIVE.get(i);
            if (instance.ownerId() == ownerId && instance.group().inMask(groupMask)) {
                // Mark stopped first so a channel captured late is refused by captureChannel, then
                // stop playback and drop the channel.
                instance.requestStop();
                mc.getSoundManager().stop(instance);
                instance.releaseChannel();
                ACTIVE.remove(i);
            }
        }
    }

    public static void clear() {
        Minecraft mc = Minecraft.getInstance();
        for (PackEngineItemSoundInstance instance : ACTIVE) {
            instance.requestStop();
            mc.getSoundManager().stop(instance);
            instance.releaseChannel();
        }
        // Emptied after the loop; removing inside the for-each would throw
        // ConcurrentModificationException.
        ACTIVE.clear();
    }

    /**
     * Capture a channel against its sound instance; ignored when the sound is not one of ours.
     */
    public static void captureChannel(SoundInstance sound, Channel channel) {
        if (sound instanceof PackEngineItemSoundInstance instance) {
            // An already stopped instance gets no channel.
            if (instance.isStopped()) return;
            instance.attachChannel(channel);
            // Apply pause state right away so a fresh channel does not play while the game is paused.
            if (paused) instance.setPaused(true);
        }
    }

    /**
     * Mirror the game's pause state onto every active channel, pruning finished sounds first.
     * No-op when the pause state has not changed.
     */
    public static void syncPauseState() {
        boolean nowPaused = Minecraft.getInstance().isPaused();
        // Repeated calls with an unchanged state do nothing, so channels are not paused again each
        // time.
        if (nowPaused == paused) return;
        paused = nowPaused;
        // Prune first so finished sounds are dropped and their channels are not paused or resumed.
        prune();
        for (PackEngineItemSoundInstance instance : ACTIVE) {
            instance.setPaused(nowPaused);
        }
    }

    public static void prune() {
        if (ACTIVE.isEmpty()) return;
        ACTIVE.removeIf(inst -> {
            // Kept only while not stopped and still reported active by the game's sound manager.
            if (!inst.isStopped() && Minecraft.getInstance().getSoundManager().isActive(inst)) return false;
            inst.releaseChannel();
            return true;
        });
    }
}
