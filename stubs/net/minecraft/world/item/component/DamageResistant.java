// Stand-in for Minecraft's net.minecraft.world.item.component.DamageResistant: the damage types an
// item (as a dropped entity) resists; fireResistant() sets it.
package net.minecraft.world.item.component;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;

public record DamageResistant(TagKey<DamageType> types) {
    public static final TagKey<DamageType> IS_FIRE = TagKey.create(Registries.DAMAGE_TYPE, Identifier.withDefaultNamespace("is_fire"));
}
