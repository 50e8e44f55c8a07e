/*
 * Lets a sound Channel carry the SoundInstance set on it through ChannelOwner, and reports the
 * channel with its owner to PackEngineSoundManager once play has run.
 */
package com.brarira.packengine.fabric.mixin;

import com.mojang.blaze3d.audio.Channel;
import com.brarira.packengine.client.sound.PackEngineSoundManager;
import com.brarira.packengine.fabric.ChannelOwner;

import net.minecraft.client.resources.sounds.SoundInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Channel.class)
public abstract class ChannelMixin implements ChannelOwner {

    /**
     * Stays null until packengine$setOwner is called, so channels with no owner are never
     * reported.
     */
    @Unique private SoundInstance packengine$owner;

    @Override
    public void packengine$setOwner(SoundInstance owner) {
        this.packengine$owner = owner;
    }

    /**
     * At TAIL, so the capture sees the channel after play has run.
     */
    @Inject(method = "play", at = @At("TAIL"))
    private void packengine$played(CallbackInfo ci) {
        SoundInstance owner = this.packengine$owner;
        if (owner != null) {
            PackEngineSoundManager.captureChannel(owner, (Channel) (Object) this);
        }
    }
}
