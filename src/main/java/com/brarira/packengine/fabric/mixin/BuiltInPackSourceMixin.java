/*
 * Mixin that appends the engine's client packs to the packs the client's built-in pack source
 * loads, after the source's own packs.
 */
package com.brarira.packengine.fabric.mixin;

import com.brarira.packengine.PackEngine;

import java.util.function.Consumer;

import net.minecraft.client.resources.ClientPackSource;
import net.minecraft.server.packs.repository.BuiltInPackSource;
import net.minecraft.server.packs.repository.Pack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The client's built-in pack source also offers {@link PackEngine#clientPacks()}, so they are
 * among the client's resource packs, as NeoForge's pack finders event adds them.
 */
@Mixin(BuiltInPackSource.class)
public abstract class BuiltInPackSourceMixin {

    /** Server data pack sources are left alone. */
    @Inject(method = "loadPacks", at = @At("TAIL"))
    private void packengine$addClientPacks(Consumer<Pack> onLoad, CallbackInfo ci) {
        // The hook lands in every BuiltInPackSource, so this check keeps the packs out of sources
        // that are not the client one; casting through Object lets the instanceof test compile.
        if ((Object) this instanceof ClientPackSource) {
            // Each pack goes to the same consumer as the built-in packs, and it comes after them
            // because the hook runs at TAIL.
            PackEngine.clientPacks().forEach(onLoad);
        }
    }
}
