/*
 * Mixin on the sound engine's play method that tags each newly stored channel with the sound
 * instance playing on it, before the channel starts.
 */
package com.brarira.packengine.fabric.mixin;

import com.brarira.packengine.fabric.ChannelOwner;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SoundEngine.class)
public abstract class SoundEngineMixin {

    /**
     * Right after the sound's channel is stored and before the channel plays, the channel is told
     * its sound, so {@link ChannelMixin} captures it as it starts, as NeoForge's sound source events
     * do.
     */
    @Inject(method = "play", at = @At(value = "INVOKE",
            target = "Ljava/util/Map;put(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;",
            shift = At.Shift.AFTER))
    private void packengine$ownChannel(SoundInstance sound, CallbackInfo ci) {
        // Looks up the handle that the Map.put just before this point stored for the sound,
        // through the accessor's view of that map.
        ChannelAccess.ChannelHandle handle = ((SoundEngineAccessor) this).packengine$instanceToChannel().get(sound);
        // With no handle, the sound got no channel, so nothing is tagged.
        if (handle != null) {
            // The channel is cast to ChannelOwner, an interface mixed into it, and records this
            // sound as its owner.
            handle.execute(channel -> ((ChannelOwner) channel).packengine$setOwner(sound));
        }
    }
}
