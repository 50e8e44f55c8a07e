// Stand-in for Minecraft's net.minecraft.client.sounds.ChannelAccess: only the members PackEngine calls.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/** Hands out audio channels, each behind a handle that can be released. */
public class ChannelAccess {
    private final List<ChannelHandle> handles = new ArrayList<>();

    /**
     * A handle is made at once and never refused. Minecraft's returns a future, runs channel tasks
     * on the sound thread and can run out of sources.
     */
    public ChannelHandle createHandle() {
        ChannelHandle handle = new ChannelHandle(new Channel());
        handles.add(handle);
        return handle;
    }

    /** Runs {@code task} on every live channel. */
    public void executeOnChannels(Consumer<Channel> task) {
        for (ChannelHandle handle : handles) handle.execute(task);
    }

    /** Stops and releases every channel. */
    public void clear() {
        for (ChannelHandle handle : new ArrayList<>(handles)) handle.release();
    }

    /** One channel, usable until released. */
    public class ChannelHandle {
        private Channel channel;
        private boolean stopped;

        ChannelHandle(Channel channel) {
            this.channel = channel;
        }

        public boolean isStopped() {
            return stopped || channel == null || channel.stopped();
        }

        /** Runs {@code task} on the channel, unless it was released. */
        public void execute(Consumer<Channel> task) {
            if (channel != null) task.accept(channel);
        }

        public void release() {
            stopped = true;
            if (channel != null) {
                channel.stop();
                channel = null;
            }
            handles.remove(this);
        }
    }
}
