/*
 * Mixin generates this accessor on SoundEngine. Casting a SoundEngine to it exposes the engine's
 * instanceToChannel map.
 */
package com.brarira.packengine.fabric.mixin;

import java.util.Map;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.SoundEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes {@link SoundEngine}'s live instance-to-channel map. */
@Mixin(SoundEngine.class)
public interface SoundEngineAccessor {
    /**
     * Returns the field itself, not a copy.
     */
    @Accessor("instanceToChannel")
    Map<SoundInstance, ChannelAccess.ChannelHandle> packengine$instanceToChannel();
}
