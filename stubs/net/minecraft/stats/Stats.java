// Stand-in for Minecraft's net.minecraft.stats.Stats: the stat types the project awards.
package net.minecraft.stats;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> ITEM_USED = register("used", BuiltInRegistries.ITEM);

    private Stats() {
    }

    public static void bootstrap() {
    }

    private static <T> StatType<T> register(String name, Registry<T> registry) {
        return Registry.register(BuiltInRegistries.STAT_TYPE, Identifier.withDefaultNamespace(name), new StatType<>(registry, "minecraft:" + name));
    }
}
