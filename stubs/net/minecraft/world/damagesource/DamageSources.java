// Stand-in for Minecraft's net.minecraft.world.damagesource.DamageSources: ready-made damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    /**
     * Types are direct holders here, unlike Minecraft, which looks them up in a registry.
     */
    private final DamageSource generic = new DamageSource(Holder.direct(new DamageType("generic", 0.0F)));
    private final DamageSource magic = new DamageSource(Holder.direct(new DamageType("magic", 0.0F)));
    private final DamageSource onFire = new DamageSource(Holder.direct(new DamageType("onFire", 0.0F)));
    private final Holder<DamageType> playerAttack = Holder.direct(new DamageType("player", 0.1F));

    public DamageSource generic() {
        return generic;
    }

    public DamageSource magic() {
        return magic;
    }

    public DamageSource onFire() {
        return onFire;
    }

    public DamageSource playerAttack(Player player) {
        return new DamageSource(playerAttack, player);
    }
}
