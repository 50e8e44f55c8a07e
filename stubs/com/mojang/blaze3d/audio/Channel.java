// Stand-in for Minecraft's com.mojang.blaze3d.audio.Channel: only the members PackEngine calls.
package com.mojang.blaze3d.audio;

/** One audio source: plays, pauses, resumes and stops. No sound is made; the state is kept. */
public class Channel {
    private boolean playing;
    private boolean paused;
    private boolean stopped;

    public void play() {
        if (stopped) return;
        playing = true;
        paused = false;
    }

    public void pause() {
        if (playing) {
            playing = false;
            paused = true;
        }
    }

    public void unpause() {
        if (paused) {
            paused = false;
            playing = true;
        }
    }

    public void stop() {
        playing = false;
        paused = false;
        stopped = true;
    }

    public boolean playing() {
        return playing;
    }

    public boolean paused() {
        return paused;
    }

    /**
     * Only stop() sets this here, while Minecraft's Channel asks OpenAL, whose source also stops
     * when a sound ends.
     */
    public boolean stopped() {
        return stopped;
    }
}
