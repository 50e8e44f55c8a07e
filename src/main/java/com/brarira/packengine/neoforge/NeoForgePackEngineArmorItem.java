/*
 * NeoForge armor item that answers enchantment checks through the iron armor piece for the same
 * slot as its definition. Both overrides get that counterpart from vanillaCounterpart and ask the
 * enchantment about a fresh stack of it. When the slot is NONE, they fall back to the parent's
 * behaviour.
 */
package com.brarira.packengine.neoforge;

import com.brarira.packengine.common.armor.PackEngineArmorItem;
import com.brarira.packengine.pack.definition.ArmorDefinition;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;

import org.jetbrains.annotations.Nullable;

/**
 * NeoForge armour item. Delegates enchantability / applicability to the
 * vanilla iron armour item of the same slot.
 */
public class NeoForgePackEngineArmorItem extends PackEngineArmorItem {

    public NeoForgePackEngineArmorItem(ArmorDefinition definition, Identifier registryId) {
        super(definition, registryId);
    }

    @Override
    public boolean supportsEnchantment(ItemStack stack, Holder<Enchantment> enchantment) {
        Item proxy = vanillaCounterpart();
        if (proxy != null) {
            // A new one-item stack of the proxy is tested, so data on the real stack plays no part
            // in the answer.
            return enchantment.value().isSupportedItem(new ItemStack(proxy));
        }
        // Reached only when the slot is NONE.
        return super.supportsEnchantment(stack, enchantment);
    }

    @Override
    public boolean isPrimaryItemFor(ItemStack stack, Holder<Enchantment> enchantment) {
        Item proxy = vanillaCounterpart();
        if (proxy != null) {
            return enchantment.value().isPrimaryItem(new ItemStack(proxy));
        }
        return super.isPrimaryItemFor(stack, enchantment);
    }

    private @Nullable Item vanillaCounterpart() {
        return switch (definition().slot()) {
            case HEAD -> Items.IRON_HELMET;
            case CHEST -> Items.IRON_CHESTPLATE;
            case LEGS -> Items.IRON_LEGGINGS;
            case FEET -> Items.IRON_BOOTS;
            // NONE has no iron counterpart, so null makes both callers defer to the superclass.
            case NONE -> null;
        };
    }
}
