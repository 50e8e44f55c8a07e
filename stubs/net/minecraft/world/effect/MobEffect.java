// Stand-in for Minecraft's net.minecraft.world.effect.MobEffect: an effect type with its category.
package net.minecraft.world.effect;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    public MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory getCategory() {
        return category;
    }

    public int getColor() {
        return color;
    }

    public boolean isBeneficial() {
        return category == MobEffectCategory.BENEFICIAL;
    }

    public boolean isInstantaneous() {
        return false;
    }

    /** Applies an instant effect once; plain effects do nothing here. */
    public void applyInstantaneousEffect(ServerLevel level, Entity source, Entity indirectSource, LivingEntity target,
                                         int amplifier, double health) {
    }
}
