/*
 * Turns an ArmorDefinition into a material held by class_6880.method_40223. Every
 * class_1738.class_8051 value gets the same defense, and enchantability, toughness, knockback
 * resistance, equip sound and repair ingredient all come from the definition. The equip sound is
 * resolved while building, but the repair ingredient is passed as a supplier, so its registry
 * lookup runs only when that supplier is called.
 */
package com.brarira.packengine.common.armor;

import com.brarira.packengine.pack.definition.ArmorDefinition;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1738;
import net.minecraft.class_1741;
import net.minecraft.class_1792;
import net.minecraft.class_1802;
import net.minecraft.class_1856;
import net.minecraft.class_1935;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_3417;
import net.minecraft.class_6862;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

/**
 * Builds the vanilla armor material for a pack armor definition: defense, toughness,
 * knockback resistance, enchantability, equip sound and repair ingredient.
 */
public final class PackEngineArmorMaterial {
    private PackEngineArmorMaterial() {
    }

    public static class_6880<class_1741> of(ArmorDefinition definition) {
        // Each slot type maps to one shared value, so an armor of 3 gives 3 for every type.
        Map<class_1738.class_8051, Integer> defense = new EnumMap<>(class_1738.class_8051.class);
        for (class_1738.class_8051 type : class_1738.class_8051.values()) {
            defense.put(type, definition.armor());
        }
        // The single layer is named by the definition's namespace and id.
        return class_6880.method_40223(new class_1741(defense, definition.enchantability(),
                equipSound(definition), () -> repairIngredient(definition),
                List.of(new class_1741.class_9196(class_2960.method_60655(definition.namespace(), definition.id()))),
                definition.toughness(), definition.knockbackResistance()));
    }

    private static class_6880<class_3414> equipSound(ArmorDefinition definition) {
        class_2960 sound = definition.equipSound();
        if (sound == null) {
            return class_3417.field_14883;
        }
        // A sound found in class_7923.field_41172 is used as is; an id missing there still yields
        // a value, wrapped directly, instead of failing.
        return class_7923.field_41172.method_55841(sound)
                .map(h -> (class_6880<class_3414>) h)
                .orElseGet(() -> class_6880.method_40223(class_3414.method_47908(sound)));
    }

    private static class_1856 repairIngredient(ArmorDefinition definition) {
        String raw = definition.repairIngredient();
        if (raw.isBlank()) {
            return class_1856.field_9017;
        }
        // A leading '#' names a tag: '#mypack:ingots' becomes a tag lookup for mypack:ingots in
        // class_7924.field_41197.
        if (raw.startsWith("#")) {
            return class_1856.method_8106(class_6862.method_40092(class_7924.field_41197,
                    class_2960.method_60654(raw.substring(1))));
        }
        class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(raw));
        // An item id that the registry resolves to class_1802.field_8162 is treated like a blank
        // string.
        return item == class_1802.field_8162 ? class_1856.field_9017 : class_1856.method_8091(new class_1935[]{item});
    }
}
