// Stand-in for Minecraft's net.minecraft.world.effect.InstantenousMobEffect (the game's spelling):
// an effect applied at once instead of over time.
package net.minecraft.world.effect;

public class InstantenousMobEffect extends MobEffect {
    public InstantenousMobEffect(MobEffectCategory category, int color) {
        super(category, color);
    }

    @Override
    public boolean isInstantaneous() {
        return true;
    }
}
