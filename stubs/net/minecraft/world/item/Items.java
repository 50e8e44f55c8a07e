// Stand-in for Minecraft's net.minecraft.world.item.Items: a few vanilla items (and two item tags)
// registered as data.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlotGroup;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.Equippable;

public final class Items {
    // Declared first so it exists while the item fields below register.
    private static final Map<Item, Holder<Item>> REFS = new IdentityHashMap<>();

    public static final Item AIR = register("air", p -> p);
    public static final Item STICK = register("stick", p -> p);
    public static final Item PAPER = register("paper", p -> p);
    public static final Item GLASS_BOTTLE = register("glass_bottle", p -> p);
    public static final Item BOWL = register("bowl", p -> p);
    public static final Item BUCKET = register("bucket", p -> p.stacksTo(16));
    public static final Item APPLE = register("apple", p -> p);
    public static final Item IRON_INGOT = register("iron_ingot", p -> p);
    public static final Item OAK_PLANKS = register("oak_planks", p -> p);
    public static final Item IRON_HELMET = armor("iron_helmet", ArmorType.HELMET, 2, 165);
    public static final Item IRON_CHESTPLATE = armor("iron_chestplate", ArmorType.CHESTPLATE, 6, 240);
    public static final Item IRON_LEGGINGS = armor("iron_leggings", ArmorType.LEGGINGS, 5, 225);
    public static final Item IRON_BOOTS = armor("iron_boots", ArmorType.BOOTS, 2, 195);

    static {
        // Tags are bound in code here, each to a single item; in Minecraft item tags are loaded
        // from data packs and planks lists every plank kind.
        MappedRegistry<Item> items = (MappedRegistry<Item>) BuiltInRegistries.ITEM;
        items.bindTag(TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("planks")),
                List.of(holder(OAK_PLANKS)));
        items.bindTag(TagKey.create(Registries.ITEM, Identifier.withDefaultNamespace("repairs_iron_armor")),
                List.of(holder(IRON_INGOT)));
    }

    private Items() {
    }

    public static void bootstrap() {
    }

    private static Holder<Item> holder(Item item) {
        return REFS.get(item);
    }

    private static Item register(String name, Function<Item.Properties, Item.Properties> props) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        Item item = new Item(props.apply(new Item.Properties().setId(key)));
        Holder.Reference<Item> ref = Registry.registerForHolder(BuiltInRegistries.ITEM, key.identifier(), item);
        REFS.put(item, ref);
        return item;
    }

    /**
     * Gives durability, the equip slot and sound and one armour modifier; Minecraft's iron armour
     * also carries enchantability, a repair-item tag and an equipment asset, which are absent
     * here.
     */
    private static Item armor(String name, ArmorType type, int armor, int durability) {
        Identifier id = Identifier.withDefaultNamespace("armor." + type.getName());
        EquipmentSlotGroup group = EquipmentSlotGroup.bySlot(type.getSlot());
        return register(name, p -> p.durability(durability)
                .component(DataComponents.EQUIPPABLE,
                        Equippable.builder(type.getSlot()).setEquipSound(SoundEvents.ARMOR_EQUIP_IRON).build())
                .attributes(ItemAttributeModifiers.builder()
                        .add(Attributes.ARMOR, new AttributeModifier(id, armor, AttributeModifier.Operation.ADD_VALUE), group)
                        .build()));
    }
}
