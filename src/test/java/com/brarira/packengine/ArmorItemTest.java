/*
 * Tests pack armor items in a started game. start writes one pack holding a chest plate with
 * stats, attributes, a repair tag and an equip sound, plus a slotless charm. It then looks up
 * those two items and a demo helmet that is already present. The tests check attributes while the
 * armor is worn and after it is removed, durability and stack size, repair items and equip sounds,
 * and how enchantment support and primary items follow the iron piece of the same slot.
 */
package com.brarira.packengine;

import static org.junit.jupiter.api.Assertions.*;

import com.brarira.packengine.example.NeoForgeHost;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Repairable;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArmorItemTest {

    /**
     * A static TempDir gives one directory to the whole class, which the game started once in
     * start keeps using.
     */
    @TempDir
    static Path dir;
    static NeoForgeHost host;
    static Item helmet;
    static Item plate;
    static Item charm;

    @BeforeAll
    static void start() {
        // Shared by both armor files; it ends with a comma so that the following JSON field can
        // come right after it.
        String model = "\"model\": \"demo:geo/helmet.geo.json\", \"texture\": \"demo:textures/armor/helmet.png\", ";
        // The chest plate lists an unknown attribute first, so the movement speed and max health
        // entries sit at indexes 1 and 2.
        host = TestGame.start(dir, Map.of(
                "packengine/t/pack.json", "{}",
                "packengine/t/armor/plate.json", "{\"id\": \"plate\", \"slot\": \"chest\", " + model + """
                        "armor": 7, "toughness": 2, "knockback_resistance": 0.1, "durability": 300,
                        "repair_ingredient": "#minecraft:planks", "equip_sound": "t:clank",
                        "attributes": [{"attribute": "t:unknown", "amount": 1},
                          {"attribute": "minecraft:movement_speed", "amount": 0.5, "operation": "multiply_base"},
                          {"attribute": "minecraft:max_health", "amount": 4}]}""",
                "packengine/t/armor/charm.json", "{\"id\": \"charm\", \"slot\": \"none\", " + model
                        + "\"stack_size\": 16, \"repair_ingredient\": \"t:nothing\"}"));
        // Registry ids join the pack and the item id with an underscore, so pack t with id plate
        // becomes packengine:t_plate.
        helmet = item("demo_helmet");
        plate = item("t_plate");
        charm = item("t_charm");
    }

    static Item item(String id) {
        return BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("packengine", id));
    }

    static boolean repairs(Item armour, Item with) {
        // Reads the REPAIRABLE component of a fresh stack; even the charm has one, because it
        // names a repair ingredient.
        Repairable repairable = new ItemStack(armour).get(DataComponents.REPAIRABLE);
        return repairable.isValidRepairItem(new ItemStack(with));
    }

    @Test
    void wornArmourGivesItsAttributes() {
        ServerPlayer player = host.player;
        // Using the helmet equips it into the head slot, which the next assertion checks.
        host.use(new ItemStack(helmet));
        assertSame(helmet, player.getItemBySlot(EquipmentSlot.HEAD).getItem());
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(plate));
        host.tick();

        // The armor value 10 is the plate's 7 plus the helmet's 3, and the 3 alone shows again
        // once the plate is removed.
        assertEquals(10, player.getAttributeValue(Attributes.ARMOR));
        // The plate's toughness of 2 plus 1 from the helmet gives 3.
        assertEquals(3, player.getAttributeValue(Attributes.ARMOR_TOUGHNESS));
        assertEquals(0.1, player.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-6);
        // multiply_base with 0.5 on the player's base speed of 0.1 adds 0.05, giving 0.15.
        assertEquals(0.15, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        // The player's base of 20 plus the plate's 4 gives 24.
        assertEquals(24, player.getAttributeValue(Attributes.MAX_HEALTH));
        // An unknown attribute is skipped but keeps its place in the ids.
        assertTrue(player.getAttribute(Attributes.MOVEMENT_SPEED).hasModifier(Identifier.parse("t:armor/plate/chest/1")));
        // No knockback modifier when the helmet has none.
        assertEquals(List.of(Attributes.ARMOR, Attributes.ARMOR_TOUGHNESS), new ItemStack(helmet)
                .get(DataComponents.ATTRIBUTE_MODIFIERS).modifiers().stream().map(ItemAttributeModifiers.Entry::attribute).toList());

        // Clearing the chest slot and ticking once must remove every plate modifier, leaving only
        // the helmet's values.
        player.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        host.tick();
        assertEquals(3, player.getAttributeValue(Attributes.ARMOR));
        assertEquals(20, player.getAttributeValue(Attributes.MAX_HEALTH));
    }

    @Test
    void durabilityRepairAndEquipSound() {
        // Without its own values the helmet gets 200 durability, and because it is damageable it
        // stacks to 1.
        assertEquals(List.of(200, 1), List.of(new ItemStack(helmet).getMaxDamage(), new ItemStack(helmet).getMaxStackSize()));
        assertEquals(300, new ItemStack(plate).getMaxDamage());
        // Stack size counts only for armour without durability.
        assertFalse(new ItemStack(charm).isDamageableItem());
        // The charm's stack_size of 16 counts because the charm has no durability.
        assertEquals(16, new ItemStack(charm).getMaxStackSize());

        // The helmet's default repair item is iron, while the plate's "#minecraft:planks" tag
        // accepts oak planks and excludes iron.
        assertTrue(repairs(helmet, Items.IRON_INGOT));
        assertFalse(repairs(helmet, Items.OAK_PLANKS));
        assertTrue(repairs(plate, Items.OAK_PLANKS));
        assertFalse(repairs(plate, Items.IRON_INGOT));
        // The charm's "t:nothing" ingredient matches no tested item, so paper cannot repair it.
        assertFalse(repairs(charm, Items.PAPER));

        // Without an equip_sound the helmet falls back to the iron equip sound.
        assertSame(SoundEvents.ARMOR_EQUIP_IRON, new ItemStack(helmet).get(DataComponents.EQUIPPABLE).equipSound());
        // The plate's "t:clank" becomes an equip sound event with that location.
        assertEquals(Identifier.parse("t:clank"), new ItemStack(plate).get(DataComponents.EQUIPPABLE).equipSound().value().location());
        // Slot "none" is not worn.
        assertNull(new ItemStack(charm).get(DataComponents.EQUIPPABLE));
    }

    /**
     * Builds an unregistered enchantment whose supported set is the given items and whose primary
     * set, when present, holds just the one item.
     */
    static Holder<Enchantment> enchantment(Optional<Item> primary, Item... supported) {
        return Holder.direct(new Enchantment(Component.literal("e"),
                HolderSet.direct(List.of(supported).stream().map(Item::builtInRegistryHolder).toList()),
                primary.map(i -> HolderSet.direct(i.builtInRegistryHolder())), 1));
    }

    @Test
    void enchantmentsFollowTheIronPieceOfTheSameSlot() {
        // protection supports all four iron pieces with the iron chestplate as primary;
        // respiration supports only the iron helmet; charmOnly supports the charm itself.
        Holder<Enchantment> protection = enchantment(Optional.of(Items.IRON_CHESTPLATE),
                Items.IRON_HELMET, Items.IRON_CHESTPLATE, Items.IRON_LEGGINGS, Items.IRON_BOOTS);
        Holder<Enchantment> respiration = enchantment(Optional.empty(), Items.IRON_HELMET);
        Holder<Enchantment> charmOnly = enchantment(Optional.empty(), charm);

        // The plate answers as the iron chestplate would: supported and primary for protection,
        // but not supported for respiration.
        assertTrue(plate.supportsEnchantment(new ItemStack(plate), protection));
        assertTrue(plate.isPrimaryItemFor(new ItemStack(plate), protection));
        assertFalse(plate.supportsEnchantment(new ItemStack(plate), respiration));
        assertTrue(helmet.supportsEnchantment(new ItemStack(helmet), respiration));
        // The helmet answers as the iron helmet would: supported for both enchantments but not
        // primary for protection, whose primary is the chestplate.
        assertTrue(helmet.supportsEnchantment(new ItemStack(helmet), protection));
        assertFalse(helmet.isPrimaryItemFor(new ItemStack(helmet), protection));
        // Slot "none" has no iron counterpart and asks about the stack itself.
        assertFalse(charm.supportsEnchantment(new ItemStack(charm), protection));
        // Because the charm is checked as itself, an enchantment listing the charm is supported
        // and primary.
        assertTrue(charm.supportsEnchantment(new ItemStack(charm), charmOnly));
        assertTrue(charm.isPrimaryItemFor(new ItemStack(charm), charmOnly));
    }
}
