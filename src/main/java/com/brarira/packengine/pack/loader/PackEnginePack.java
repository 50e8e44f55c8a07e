/*
 * Holds one parsed pack as an immutable value. The constructor stores its metadata strings, format
 * number and three lists, and the getters return those stored values; each list they return
 * rejects modification.
 */
package com.brarira.packengine.pack.loader;

import com.brarira.packengine.pack.definition.ArmorDefinition;
import com.brarira.packengine.pack.definition.ItemDefinition;

import java.util.Collections;
import java.util.List;

/**
 * A fully-parsed PackEngine pack.
 *
 * <p>Holds the pack metadata, the list of {@link ItemDefinition} entries, and the
 * list of {@link ArmorDefinition} entries.
 */
public final class PackEnginePack {

    private final String namespace;
    private final String name;
    private final String description;
    private final String version;
    private final int formatVersion;
    private final List<String> requiredMods;

    private final List<ItemDefinition> items;
    private final List<ArmorDefinition> armor;

    public PackEnginePack(
            String namespace,
            String name,
            String description,
            String version,
            int formatVersion,
            List<String> requiredMods,
            List<ItemDefinition> items,
            List<ArmorDefinition> armor
    ) {
        this.namespace = namespace;
        this.name = name;
        this.description = description;
        this.version = version;
        this.formatVersion = formatVersion;
        // List.copyOf takes a snapshot, so later edits to the caller's list are not seen, and it
        // throws NullPointerException if the list or any of its elements is null.
        this.requiredMods = List.copyOf(requiredMods);
        // Unlike requiredMods, items and armor are read-only views rather than copies, so edits
        // made to the passed lists still show through getItems and getArmor.
        this.items = Collections.unmodifiableList(items);
        this.armor = Collections.unmodifiableList(armor);
    }

    public String getNamespace() { return namespace; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getVersion() { return version; }
    public int getFormatVersion() { return formatVersion; }
    public List<String> getRequiredMods() { return requiredMods; }

    public List<ItemDefinition> getItems() { return items; }
    public List<ArmorDefinition> getArmor() { return armor; }
}
