/*
 * Gives each living-entity render state a weak link to the entity it was built from. Armor
 * rendering can then reach the wearer without the state keeping that entity alive.
 */
package com.brarira.packengine.mixin;

import com.brarira.packengine.client.armor.ArmorWearer;

import java.lang.ref.WeakReference;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(LivingEntityRenderState.class)
public abstract class LivingEntityRenderStateMixin implements ArmorWearer {

    /**
     * Null when unset. Once the entity has been collected, the reference also yields null.
     */
    @Unique
    @Nullable
    private WeakReference<LivingEntity> packengine$wearer;

    @Override
    public @Nullable LivingEntity packengine$wearer() {
        return packengine$wearer == null ? null : packengine$wearer.get();
    }

    @Override
    public void packengine$setWearer(@Nullable LivingEntity entity) {
        // Passing null clears the link instead of wrapping null.
        packengine$wearer = (entity == null) ? null : new WeakReference<>(entity);
    }
}
