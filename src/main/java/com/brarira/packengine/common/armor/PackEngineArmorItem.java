/*
 * Builds a registrable armor item from an ArmorDefinition and routes its interaction hooks through
 * the shared ArmorBehavior list. buildProperties turns the definition into item properties:
 * durability or stack size, fire resistance, enchantability, an equippable component with its
 * equip sound, and, through delayed components, attribute modifiers and a repair ingredient
 * resolved from registry lookups. At runtime the name and lore come from the definition, while
 * use, stacking, tooltip images and container fitting ask each behavior in list order before
 * falling back to default results.
 */
package com.brarira.packengine.common.armor;

import com.brarira.packengine.api.PackEngineArmorApi;
import com.brarira.packengine.pack.definition.ArmorDefinition;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.enchantment.Repairable;
import net.minecraft.world.item.equipment.Equippable;
import net.minecraft.world.level.Level;

public class PackEngineArmorItem extends Item {

    /**
     * Pack data this item was built from; read again for the name, lore and extra attribute ids.
     */
    private final ArmorDefinition definition;

    public PackEngineArmorItem(ArmorDefinition definition, Identifier id) {
        this(definition, buildProperties(definition, id));
    }

    public PackEngineArmorItem(ArmorDefinition definition, Properties properties) {
        super(properties);
        this.definition = definition;
    }

    public static Properties buildProperties(ArmorDefinition def, Identifier id) {
        Properties properties = new Properties()
            .setId(ResourceKey.create(Registries.ITEM, id));

        // A positive durability makes the item damageable and the definition's stack size is not
        // applied; zero or less applies the stack size instead.
        if (def.durability() > 0) properties.durability(def.durability());
        else properties.stacksTo(def.stackSize());
        if (def.fireResistant()) properties.fireResistant();
        if (def.enchantability() > 0) properties.enchantable(def.enchantability());

        // A definition slot with no equipment slot yields an item that is neither equippable nor
        // given attribute modifiers.
        EquipmentSlot slot = def.slot().equipmentSlot;
        if (slot != null) {
            properties.component(DataComponents.EQUIPPABLE, Equippable.builder(slot).setEquipSound(equipSound(def)).build());
            // Attributes are built later from a registry lookup context, since extra attributes
            // are resolved by id from the attribute registry.
            properties.delayedComponent(DataComponents.ATTRIBUTE_MODIFIERS, context -> attributes(def, slot, context));
        }

        // A blank repair ingredient leaves the item without a Repairable component.
        if (!def.repairIngredient().isBlank()) properties.delayedComponent(DataComponents.REPAIRABLE, context -> repairable(def, context));

        return properties;
    }

    public ArmorDefinition definition() {
        return definition;
    }

    private static Holder<SoundEvent> equipSound(ArmorDefinition def) {
        Identifier soundId = def.equipSound();
        // No configured sound falls back to the generic armor equip sound.
        if (soundId == null) return SoundEvents.ARMOR_EQUIP_GENERIC;
        // A registered sound is used through its registry holder; an unregistered id gets a direct
        // holder around a new variable-range event for that id.
        return BuiltInRegistries.SOUND_EVENT.get(soundId).<Holder<SoundEvent>>map(h -> h)
            .orElseGet(() -> Holder.direct(SoundEvent.createVariableRangeEvent(soundId)));
    }

    private static Repairable repairable(ArmorDefinition def, HolderLookup.Provider context) {
        String repair = def.repairIngredient();
        HolderLookup.RegistryLookup<Item> items = context.lookupOrThrow(Registries.ITEM);

        // A leading # names an item tag: "#minecraft:planks" strips to minecraft:planks, and
        // getOrThrow fails if the tag is absent from the lookup.
        if (repair.startsWith("#")) {
            TagKey<Item> tag = TagKey.create(Registries.ITEM, Identifier.parse(repair.substring(1)));
            return new Repairable(items.getOrThrow(tag));
        }

        // Otherwise the string is a single item id; an unknown id becomes an empty holder set
        // rather than an error.
        Optional<Holder.Reference<Item>> direct = items.get(ResourceKey.create(Registries.ITEM, Identifier.parse(repair)));
        return new Repairable(direct.<HolderSet<Item>>map(HolderSet::direct).orElseGet(HolderSet::empty));
    }

    private static ItemAttributeModifiers attributes(ArmorDefinition def, EquipmentSlot slot, HolderLookup.Provider context) {
        ItemAttributeModifiers.Builder builder = ItemAttributeModifiers.builder();
        EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(slot);
        // One id, minecraft:armor.<type>, is shared by the armor, toughness and knockback
        // modifiers, each on a different attribute.
        Identifier baseId = Identifier.withDefaultNamespace("armor." + def.slot().armorType.getName());

        // Base armor stats, then the definition's extra attributes.
        builder.add(Attributes.ARMOR, new AttributeModifier(baseId, def.armor(), AttributeModifier.Operation.ADD_VALUE), group);
        // Armor and toughness are always added, even when zero, while knockback resistance is
        // added only for positive values.
        builder.add(Attributes.ARMOR_TOUGHNESS, new AttributeModifier(baseId, def.toughness(), AttributeModifier.Operation.ADD_VALUE), group);
        if (def.knockbackResistance() > 0f) builder.add(Attributes.KNOCKBACK_RESISTANCE, new AttributeModifier(baseId, def.knockbackResistance(), AttributeModifier.Operation.ADD_VALUE), group);

        HolderLookup.RegistryLookup<net.minecraft.world.entity.ai.attributes.Attribute> registry = context.lookupOrThrow(Registries.ATTRIBUTE);
        List<ArmorDefinition.Attribute> extras = def.attributes();
        for (int i = 0; i < extras.size(); i++) {
            ArmorDefinition.Attribute extra = extras.get(i);
            Optional<Holder.Reference<net.minecraft.world.entity.ai.attributes.Attribute>> holder = registry.get(ResourceKey.create(Registries.ATTRIBUTE, extra.attribute()));
            // Extras whose attribute id is not in the registry are skipped, but i still advances,
            // so ids keep the list position: a skipped first entry leaves the second at index 1.
            if (holder.isEmpty()) continue;
            // For a head-slot item the third extra gets the id <namespace>:armor/<id>/head/2.
            builder.add(holder.get(), new AttributeModifier(extraAttributeId(def, slot.getName(), i), extra.amount(), operation(extra.operation())), group);
        }

        return builder.build();
    }

    @Override
    public Component getName(ItemStack stack) {
        // A blank translation key falls back to the definition's literal display name.
        return definition.translationKey().isBlank()
            ? Component.literal(definition.displayName())
            : Component.translatable(definition.translationKey());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltipAdder, TooltipFlag flag) {
        // Vanilla tooltip lines come first, then literal lore, then translated lore, both grey,
        // then every behavior in order; no behavior can stop the others from adding lines.
        super.appendHoverText(stack, context, display, tooltipAdder, flag);
        for (String line : definition.lore()) tooltipAdder.accept(Component.literal(line).withStyle(ChatFormatting.GRAY));
        for (String key : definition.loreTranslationKeys()) tooltipAdder.accept(Component.translatable(key).withStyle(ChatFormatting.GRAY));
        for (ArmorBehavior behavior : PackEngineArmorApi.behaviors()) behavior.appendHoverText(this, stack, context, display, tooltipAdder, flag);
    }

    @Override
    public Optional<TooltipComponent> getTooltipImage(ItemStack stack) {
        // The first behavior offering an image wins; later ones are not asked.
        for (ArmorBehavior behavior : PackEngineArmorApi.behaviors()) {
            Optional<TooltipComponent> image = behavior.tooltipImage(this, stack);
            if (image.isPresent()) return image;
        }
        return Optional.empty();
    }

    @Override
    public boolean canFitInsideContainerItems() {
        // A single refusal keeps the item out of container items; the result is true only if every
        // behavior allows it.
        for (ArmorBehavior behavior : PackEngineArmorApi.behaviors()) {
            if (!behavior.canFitInsideContainerItems(this)) return false;
        }
        return true;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // The first non-null result from a behavior decides; with none, vanilla Item.use handles
        // the click.
        for (ArmorBehavior behavior : PackEngineArmorApi.behaviors()) {
            InteractionResult result = behavior.use(this, level, player, hand);
            if (result != null) return result;
        }
        return super.use(level, player, hand);
    }

    @Override
    public boolean overrideStackedOnOther(ItemStack stack, Slot slot, ClickAction action, Player player) {
        // The first behavior that handles the click returns true and stops the loop; false leaves
        // the default stacking handling in place.
        for (ArmorBehavior behavior : PackEngineArmorApi.behaviors()) {
            if (behavior.stackedOnOther(this, stack, slot, action, player)) return true;
        }
        return false;
    }

    @Override
    public boolean overrideOtherStackedOnMe(ItemStack stack, ItemStack other, Slot slot, ClickAction action, Player player, SlotAccess access) {
        // Same first-true rule as overrideStackedOnOther, for another stack clicked onto this one.
        for (ArmorBehavior behavior : PackEngineArmorApi.behaviors()) {
            if (behavior.otherStackedOnMe(this, stack, other, slot, action, player, access)) return true;
        }
        return false;
    }

    /** {@code armor/<itemId>/<slot>/<index>}: index is the position in the definition's attribute list. */
    public Identifier extraAttributeId(String slot, int index) {
        return extraAttributeId(definition, slot, index);
    }

    private static Identifier extraAttributeId(ArmorDefinition def, String slot, int index) {
        // The slot name is lowercased with Locale.ROOT so the id does not depend on the JVM's
        // default locale.
        return Identifier.fromNamespaceAndPath(def.namespace(), "armor/" + def.id() + "/" + slot.toLowerCase(Locale.ROOT) + "/" + index);
    }

    public static AttributeModifier.Operation operation(ArmorDefinition.Operation operation) {
        // The switch covers each definition operation and maps it one-to-one onto the vanilla
        // modifier operation.
        return switch (operation) {
            case ADD -> AttributeModifier.Operation.ADD_VALUE;
            case MULTIPLY_BASE -> AttributeModifier.Operation.ADD_MULTIPLIED_BASE;
            case MULTIPLY_TOTAL -> AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL;
        };
    }
}
