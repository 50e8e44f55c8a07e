/*
 * Immutable description of one armor piece from a pack, with display text, model and animation
 * references, armor stats, attribute modifiers and free-form extensions. Slot chooses the vanilla
 * equipment slot and armor type it occupies, while Part separately chooses which body part it is
 * rendered on.
 */
package com.brarira.packengine.pack.definition;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.equipment.ArmorType;

import org.jetbrains.annotations.Nullable;

public record ArmorDefinition(
        String namespace,
        String id,
        String displayName,
        String translationKey,
        List<String> lore,
        List<String> loreTranslationKeys,
        @Nullable Identifier icon,
        @Nullable Identifier creativeTab,
        Slot slot,
        Part renderAs,
        Identifier model,
        Identifier texture,
        @Nullable Identifier animation,
        String idleAnimation,
        List<String> hiddenBones,
        Set<SkinRegion> hideSkinLayer,
        int armor,
        float toughness,
        float knockbackResistance,
        int durability,
        int enchantability,
        String repairIngredient,
        @Nullable Identifier equipSound,
        boolean fireResistant,
        int stackSize,
        List<Attribute> attributes,
        Map<String, Object> extensions,
        BakedIcon bakedIcon) {

    /**
     * Joins namespace and id with an underscore, so namespace "foo" and id "helm" give "foo_helm";
     * distinct pairs such as "a_b"/"c" and "a"/"b_c" produce the same path.
     */
    public String registryPath() {
        return namespace + "_" + id;
    }

    /**
     * Gives the value only when it is an instance of the requested type; a missing key and a value
     * of another type both return null.
     */
    @Nullable
    public <T> T extension(String key, Class<T> type) {
        Object value = extensions.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public enum Slot {
        HEAD(EquipmentSlot.HEAD, ArmorType.HELMET),
        CHEST(EquipmentSlot.CHEST, ArmorType.CHESTPLATE),
        LEGS(EquipmentSlot.LEGS, ArmorType.LEGGINGS),
        FEET(EquipmentSlot.FEET, ArmorType.BOOTS),
        /**
         * NONE has no equipment slot but still reports CHESTPLATE, so armorType is always set
         * while equipmentSlot can be null.
         */
        NONE(null, ArmorType.CHESTPLATE);

        @Nullable
        public final EquipmentSlot equipmentSlot;
        public final ArmorType armorType;

        Slot(@Nullable EquipmentSlot equipmentSlot, ArmorType armorType) {
            this.equipmentSlot = equipmentSlot;
            this.armorType = armorType;
        }
    }

    public enum Part {
        HEAD(EquipmentSlot.HEAD),
        CHEST(EquipmentSlot.CHEST),
        LEGS(EquipmentSlot.LEGS),
        FEET(EquipmentSlot.FEET),
        /**
         * BODY maps to the chest slot, the same as CHEST.
         */
        BODY(EquipmentSlot.CHEST);

        public final EquipmentSlot slot;

        Part(EquipmentSlot slot) {
            this.slot = slot;
        }
    }

    public enum SkinRegion {
        HEAD, CHEST, LEGS
    }

    public enum Operation {
        ADD, MULTIPLY_BASE, MULTIPLY_TOTAL
    }

    public record Attribute(Identifier attribute, double amount, Operation operation) {
    }
}
