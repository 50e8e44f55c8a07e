package com.brarira.packengine.client.armor;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;

/**
 * Mixed into {@link LivingEntityRenderState} by PackEngine's mixin: the wearer a worn-armor render
 * reached through, so a render hook can find them out of the state an entity renderer hands along.
 */
public interface ArmorWearer {
    @Nullable
    LivingEntity packengine$wearer();

    /**
     * Set by the mixin; a state with none set reads back null.
     */
    void packengine$setWearer(@Nullable LivingEntity wearer);

    /** The wearer, or null when this state carries none. */
    @Nullable
    static LivingEntity of(LivingEntityRenderState state) {
        // Null both for a state without the mixin and for one with no wearer set; callers cannot
        // tell the two apart.
        return state instanceof ArmorWearer wearer ? wearer.packengine$wearer() : null;
    }
}
