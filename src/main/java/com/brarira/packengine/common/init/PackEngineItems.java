/*
 * Builds pack-defined items and armor in two phases. createPackItems fills the definition maps
 * from every loaded pack; registerAll later turns each definition into an item and passes it to
 * the caller's registrar. The item maps fill only inside registerAll, so the creative tab, icon
 * and item getters see nothing before it runs, while id and definition lookups work right after
 * createPackItems. Linked maps keep pack load order, which fixes the tab order and the icon
 * choice.
 */
package com.brarira.packengine.common.init;

import com.brarira.packengine.common.armor.PackEngineArmorItem;
import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.pack.definition.ArmorDefinition;
import com.brarira.packengine.pack.definition.ItemDefinition;
import com.brarira.packengine.pack.loader.PackEnginePack;
import com.brarira.packengine.pack.loader.PackEnginePackLoader;
import com.brarira.packengine.pack.registry.PackRegistry;
import com.brarira.packengine.platform.Platform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jetbrains.annotations.Nullable;

/**
 * Collects item and armor definitions from loaded packs in {@link #createPackItems()} (once),
 * then creates the {@link PackEngineItem} and {@link PackEngineArmorItem} instances through
 * {@code Platform} and hands them to a registrar in {@link #registerAll(BiConsumer)}.
 */
public final class PackEngineItems {

    public static final Identifier TAB_ID =
            Identifier.fromNamespaceAndPath("packengine", "packengine_tab");

    /**
     * Keyed by the packengine id built from namespace and item id, so packs sharing an item id
     * stay separate; a repeated key replaces the definition but keeps its first position.
     */
    private static final Map<Identifier, ItemDefinition> DEFINITIONS_BY_REGISTRY_ID = new LinkedHashMap<>();
    /**
     * Filled by registerAll through computeIfAbsent, so a second registerAll hands the registrar
     * the same instances again.
     */
    private static final Map<Identifier, PackEngineItem> PACK_ITEMS = new LinkedHashMap<>();
    /**
     * Keyed by packengine plus registryPath with no pack namespace, so two packs with the same
     * path collide and the later definition wins.
     */
    private static final Map<Identifier, ArmorDefinition> ARMOR_BY_REGISTRY_ID = new LinkedHashMap<>();
    private static final Map<Identifier, PackEngineArmorItem> ARMOR_ITEMS = new LinkedHashMap<>();
    private static boolean created;

    private PackEngineItems() {
    }

    public static synchronized void createPackItems() {
        // The flag is set before scanning, so a repeat call returns at once even if the first scan
        // threw partway.
        if (created) return;
        created = true;
        for (PackEnginePack pack : PackEnginePackLoader.getLoadedPacks()) {
            for (ItemDefinition def : pack.getItems()) {
                // Example: namespace "foo" and id "bandage" give packengine:foo_bandage here,
                // while PackRegistry gets foo:bandage.
                Identifier registryId = Identifier.fromNamespaceAndPath("packengine", pack.getNamespace() + "_" + def.id());
                DEFINITIONS_BY_REGISTRY_ID.put(registryId, def);
                PackRegistry.register(Identifier.fromNamespaceAndPath(pack.getNamespace(), def.id()), def);
            }
            for (ArmorDefinition def : pack.getArmor()) {
                ARMOR_BY_REGISTRY_ID.put(Identifier.fromNamespaceAndPath("packengine", def.registryPath()), def);
            }
        }
    }

    public static synchronized void registerAll(BiConsumer<Identifier, Item> registrar) {
        DEFINITIONS_BY_REGISTRY_ID.forEach((id, def) -> {
            PackEngineItem item = PACK_ITEMS.computeIfAbsent(id, k -> Platform.get().createItem(id, def));
            registrar.accept(id, item);
        });
        // Armor goes to the registrar only after every plain item.
        ARMOR_BY_REGISTRY_ID.forEach((id, def) -> {
            PackEngineArmorItem item = ARMOR_ITEMS.computeIfAbsent(id, k -> Platform.get().createArmorItem(id, def));
            registrar.accept(id, item);
        });
    }

    // ====================== Creative tab ======================

    public static CreativeModeTab.Builder tabBuilder(CreativeModeTab.Builder builder) {
        return builder
                .title(Component.translatable("itemGroup.packengine_tab"))
                .icon(() -> {
                    // The supplier runs when the icon is needed, so it sees items created after
                    // the builder; it picks the first plain item, else the first armor with no
                    // tab, else paper.
                    if (!PACK_ITEMS.isEmpty()) return new ItemStack(PACK_ITEMS.values().iterator().next());
                    List<PackEngineArmorItem> armor = armorForTab(null);
                    return armor.isEmpty() ? new ItemStack(Items.PAPER) : new ItemStack(armor.get(0));
                });
    }

    public static List<ItemStack> tabStacks() {
        List<PackEngineArmorItem> armor = armorForTab(null);
        // Paper keeps the tab from being empty before registerAll or when no pack supplies items.
        if (PACK_ITEMS.isEmpty() && armor.isEmpty()) return List.of(new ItemStack(Items.PAPER));
        List<ItemStack> stacks = new ArrayList<>(PACK_ITEMS.size() + armor.size());
        for (PackEngineItem item : PACK_ITEMS.values()) stacks.add(new ItemStack(item));
        // Only armor whose creativeTab is null goes here; armor naming a tab is found through
        // armorForTab with that id.
        for (PackEngineArmorItem item : armor) stacks.add(new ItemStack(item));
        return stacks;
    }

    public static List<PackEngineArmorItem> armorForTab(@Nullable Identifier tab) {
        List<PackEngineArmorItem> out = new ArrayList<>();
        ARMOR_ITEMS.forEach((id, item) -> {
            // Objects.equals lets a null tab match armor with no creativeTab set.
            if (Objects.equals(item.definition().creativeTab(), tab)) out.add(item);
        });
        return out;
    }

    public static List<Identifier> armorTabs() {
        List<Identifier> out = new ArrayList<>();
        for (ArmorDefinition def : ARMOR_BY_REGISTRY_ID.values()) {
            Identifier tab = def.creativeTab();
            // The contains check drops duplicates and keeps first-seen order, so each tab id
            // appears once.
            if (tab != null && !out.contains(tab)) out.add(tab);
        }
        return out;
    }

    public static List<Identifier> getArmorIds() {
        // A copied snapshot; later additions to the map do not show up in it.
        return Collections.unmodifiableList(new ArrayList<>(ARMOR_BY_REGISTRY_ID.keySet()));
    }

    public static List<PackEngineArmorItem> getArmorItems() {
        return Collections.unmodifiableList(new ArrayList<>(ARMOR_ITEMS.values()));
    }

    public static @Nullable ArmorDefinition armorDefinitionFor(Identifier registryId) {
        return ARMOR_BY_REGISTRY_ID.get(registryId);
    }

    // ====================== Lookups ======================

    public static List<Identifier> getPackItemIds() {
        return Collections.unmodifiableList(new ArrayList<>(DEFINITIONS_BY_REGISTRY_ID.keySet()));
    }

    public static List<PackEngineItem> getPackItems() {
        return Collections.unmodifiableList(new ArrayList<>(PACK_ITEMS.values()));
    }

    public static ItemDefinition definitionFor(Identifier registryId) {
        // Returns null for an unknown id.
        return DEFINITIONS_BY_REGISTRY_ID.get(registryId);
    }
}
