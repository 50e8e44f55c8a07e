// Stand-in for Minecraft's net.minecraft.world.effect.HealOrHarmMobEffect: instant health / instant damage.
package net.minecraft.world.effect;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class HealOrHarmMobEffect extends InstantenousMobEffect {
    private final boolean isHarm;

    public HealOrHarmMobEffect(MobEffectCategory category, int color, boolean isHarm) {
        super(category, color);
        this.isHarm = isHarm;
    }

    /** Heals 4 << amplifier, or deals 6 << amplifier magic damage, scaled by {@code health}. */
    @Override
    public void applyInstantaneousEffect(ServerLevel level, Entity source, Entity indirectSource, LivingEntity target,
                                         int amplifier, double health) {
        // No undead inversion, rounding to whole points or indirect-magic attribution applies
        // here, unlike Minecraft, so the amount stays fractional.
        if (isHarm) {
            target.hurt(target.damageSources().magic(), (float) (health * (6 << amplifier)));
        } else {
            target.heal((float) (health * (4 << amplifier)));
        }
    }
}
