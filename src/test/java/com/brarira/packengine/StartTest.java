/*
 * Starts a game from the sample pack plus a pack t holding one armour file, then checks what the
 * mod registered. That covers the item classes, its own creative tab's display items, and the
 * payload types with their version. It also posts creative tab contents events to confirm that
 * armour naming a tab is offered only to that tab.
 */
package com.brarira.packengine;

import static org.junit.jupiter.api.Assertions.*;

import com.brarira.packengine.common.init.PackEngineItems;
import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.example.NeoForgeHost;
import com.brarira.packengine.neoforge.NeoForgePackEngineArmorItem;

import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StartTest {

    @TempDir
    static Path dir;
    static NeoForgeHost host;

    @BeforeAll
    static void start() {
        // The boots file sits in pack folder t, so it registers as packengine:t_boots.
        host = TestGame.start(dir, Map.of(
                "packengine/t/pack.json", "{\"name\": \"T\"}",
                "packengine/t/armor/boots.json", """
                        {"id": "boots", "slot": "feet", "creative_tab": "minecraft:combat",
                         "model": "demo:geo/helmet.geo.json", "texture": "demo:textures/armor/helmet.png"}
                        """));
    }

    /**
     * A set, so the comparisons ignore order and duplicate stacks.
     */
    private static Set<String> ids(Collection<ItemStack> stacks) {
        return stacks.stream().map(s -> BuiltInRegistries.ITEM.getKey(s.getItem()).toString()).collect(Collectors.toSet());
    }

    /**
     * Posts a fresh contents event for the tab key on the mod bus and returns the items its
     * listeners accepted.
     */
    private static Set<String> tab(Identifier tab) {
        BuildCreativeModeTabContentsEvent event = new BuildCreativeModeTabContentsEvent(
                ResourceKey.create(Registries.CREATIVE_MODE_TAB, tab));
        host.modBus.post(event);
        return ids(event.getAccepted());
    }

    @Test
    void registersItemsArmourTabAndPayloads() {
        assertInstanceOf(PackEngineItem.class, BuiltInRegistries.ITEM.getValue(Identifier.parse("packengine:demo_flask")));
        assertInstanceOf(PackEngineItem.class, BuiltInRegistries.ITEM.getValue(Identifier.parse("packengine:demo_horn")));
        assertInstanceOf(NeoForgePackEngineArmorItem.class, BuiltInRegistries.ITEM.getValue(Identifier.parse("packengine:demo_helmet")));
        assertInstanceOf(NeoForgePackEngineArmorItem.class, BuiltInRegistries.ITEM.getValue(Identifier.parse("packengine:t_boots")));

        // The mod's tab lists the three demo items but not t_boots, which names the combat tab
        // instead.
        assertEquals(Set.of("packengine:demo_flask", "packengine:demo_horn", "packengine:demo_helmet"),
                ids(BuiltInRegistries.CREATIVE_MODE_TAB.getValue(PackEngineItems.TAB_ID).getDisplayItems()));

        // A list, so the registration order of the three payload types is part of the assertion.
        assertEquals(List.of("packengine:play_item_sound", "packengine:stop_item_sound", "packengine:animation"),
                NetworkRegistry.registrations().stream().map(r -> r.type().id().toString()).toList());
        assertTrue(NetworkRegistry.registrations().stream().allMatch(r -> r.version().equals("2")));
    }

    @Test
    void armourNamingATabGoesOnlyToThatTab() {
        assertEquals(Set.of("packengine:t_boots"), tab(Identifier.parse("minecraft:combat")));
        // The mod's own tab receives nothing through the event; its items come from its display
        // items, checked in the previous test.
        assertEquals(Set.of(), tab(PackEngineItems.TAB_ID));
        assertEquals(Set.of(), tab(Identifier.parse("minecraft:tools")));
    }
}
