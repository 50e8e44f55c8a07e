/*
 * Checks that pack items with equip and unequip animations fire their events on the configured
 * ticks when the hotbar selection changes, and that the next item's equip waits for the previous
 * item's unequip. One NeoForge test host is started with two demo items, lamp and lantern. Each
 * test calls settle to reset the hotbar and the player's stats, then changes the selected slot and
 * ticks the host one step at a time, reading absorption, food and health after each tick.
 * Animation packets are counted from the deliveries that PacketDistributor records for the host
 * player.
 */
package com.brarira.packengine;

import static org.junit.jupiter.api.Assertions.*;

import com.brarira.packengine.example.NeoForgeHost;

import java.nio.file.Path;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EquipTest {

    @TempDir
    static Path dir;
    static NeoForgeHost host;
    static ServerPlayer player;

    /**
     * Every definition gets an equip_animation of "equip"; fields is appended after ", " as
     * further JSON members, so it must not begin or end with a comma.
     */
    static String item(String id, String fields) {
        return TestGame.item(id, "\"equip_animation\": \"equip\", " + fields);
    }

    @BeforeAll
    static void start() {
        // Lamp: 4-tick equip adding 1 absorption from tick 0 every 2 ticks, 3-tick "blow" unequip
        // with food at tick 1 and a heal at its end; lantern: 2-tick equip adding 10 absorption at
        // tick 0.
        host = TestGame.start(dir, Map.of(
                "packengine/demo/items/lamp.json", item("lamp", """
                        "unequip_animation": "blow", "equip_duration": 4, "unequip_duration": 3,
                        "equip_events": [{"type": "absorption", "amount": 1, "from": 0, "interval": 2}],
                        "unequip_events": [{"type": "food", "nutrition": 1, "tick": 1},
                                           {"type": "heal", "amount": 1, "timing": "end"}]"""),
                "packengine/demo/items/lantern.json", item("lantern", """
                        "equip_duration": 2, "equip_events": [{"type": "absorption", "amount": 10, "tick": 0}]""")));
        player = host.player;
    }

    static ItemStack stack(String id) {
        // Pack items register in the packengine namespace as demo_<id>, so "lamp" looks up
        // packengine:demo_lamp.
        return new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse("packengine:demo_" + id)));
    }

    /** Fills the first hotbar slots, selects one and lets every running equip or unequip end. */
    static void settle(int selected, ItemStack... hotbar) {
        Inventory inventory = player.getInventory();
        inventory.clearContent();
        for (int i = 0; i < hotbar.length; i++) inventory.setItem(i, hotbar[i]);
        inventory.setSelectedSlot(selected);
        // Eight ticks outlast the lamp's 4-tick equip, and also the lamp's 3-tick unequip followed
        // by the lantern's 2-tick equip.
        for (int i = 0; i < 8; i++) host.tick();
        // Stats are reset after the ticks, so events that fired while settling do not shift the
        // values the tests expect.
        player.setHealth(10);
        player.getFoodData().setFoodLevel(10);
        player.setAbsorptionAmount(0);
    }

    static long animationPackets() {
        // Only deliveries addressed to this player with the animation payload id are counted;
        // packets to other players are ignored.
        return PacketDistributor.deliveries().stream().filter(d -> d.player() == player
                && d.payloadId().equals(Identifier.parse("packengine:animation"))).count();
    }

    @Test
    void equipAndUnequipEventsRunOnTheirTicksAcrossHotbarChanges() {
        // Slot 1 is empty, so settling leaves nothing equipped and the switch to slot 0 starts the
        // lamp's equip at tick 0.
        settle(1, stack("lamp"), ItemStack.EMPTY);
        player.getInventory().setSelectedSlot(0);
        float[] absorption = new float[6];
        for (int t = 0; t < 6; t++) {
            host.tick();
            absorption[t] = player.getAbsorptionAmount();
        }
        // Equip tick 0 fires on the switch tick, then every 2 ticks up to the equip duration (4).
        assertArrayEquals(new float[] {1, 1, 2, 2, 3, 3}, absorption);

        // Slot 1 is empty, so this switch starts only the lamp's unequip and no equip follows it.
        player.getInventory().setSelectedSlot(1);
        int[] food = new int[5];
        float[] health = new float[5];
        for (int t = 0; t < 5; t++) {
            host.tick();
            food[t] = player.getFoodData().getFoodLevel();
            health[t] = player.getHealth();
        }
        // Food reaches 11 on the first tick after the switch and does not rise again.
        assertArrayEquals(new int[] {10, 11, 11, 11, 11}, food);
        // "end" is the unequip duration (3).
        assertArrayEquals(new float[] {10, 10, 10, 11, 11}, health);
    }

    @Test
    void theNextItemEquipsOnlyAfterTheUnequipHoldOff() {
        // Settling with the lamp selected finishes its equip, so the switch to the lantern begins
        // with the lamp's 3-tick unequip.
        settle(0, stack("lamp"), stack("lantern"));
        player.getInventory().setSelectedSlot(1);
        // Clearing first makes animationPackets count only what this one tick sends.
        PacketDistributor.clearDeliveries();
        host.tick();
        assertEquals(0, player.getAbsorptionAmount());
        // The unequip animation goes to the holder too.
        assertEquals(1, animationPackets());

        PacketDistributor.clearDeliveries();
        host.tick();
        assertEquals(0, player.getAbsorptionAmount());
        // Absorption stays 0 for the first two ticks after the switch and becomes 10 on the third,
        // so the lantern's tick-0 event lands only after the lamp's unequip hold-off.
        host.tick();
        assertEquals(10, player.getAbsorptionAmount());
        // The equip animation goes only to others, since the holder plays it itself.
        assertEquals(0, animationPackets());
    }
}
