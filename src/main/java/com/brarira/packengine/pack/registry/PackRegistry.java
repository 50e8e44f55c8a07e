package com.brarira.packengine.pack.registry;

import com.brarira.packengine.pack.definition.ItemDefinition;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;

/**
 * Static registry of item definitions keyed by their registry id.
 * Registering the same id twice is an error.
 */
public final class PackRegistry {

    private PackRegistry() {
    }

    public static final Map<Identifier, ItemDefinition> ITEMS = new HashMap<>();

    public static void register(Identifier id, ItemDefinition def) {
        // Checked before the put, so a duplicate id throws and the first definition stays
        // registered.
        if (ITEMS.containsKey(id)) {
            throw new IllegalStateException("[PackEngine] Duplicate item definition: " + id);
        }
        ITEMS.put(id, def);
    }

    public static ItemDefinition get(Identifier id) {
        // Null when the id was never registered.
        return ITEMS.get(id);
    }

    public static Collection<ItemDefinition> all() {
        // A read-only live view: definitions registered later still show up in it.
        return Collections.unmodifiableCollection(ITEMS.values());
    }
}
