// Stand-in for Minecraft's net.minecraft.core.registries.BuiltInRegistries: the built-in registries,
// filled on first read with the small vanilla data set (see net.minecraft.server.Bootstrap).
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.Bootstrap;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.stats.StatType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Registry<Registry<?>> REGISTRY =
            new MappedRegistry<>(ResourceKey.createRegistryKey(Registries.ROOT_REGISTRY_NAME));

    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = add(Registries.DATA_COMPONENT_TYPE, null);
    public static final Registry<Item> ITEM = add(Registries.ITEM, Identifier.withDefaultNamespace("air"));
    public static final Registry<MobEffect> MOB_EFFECT = add(Registries.MOB_EFFECT, null);
    public static final Registry<SoundEvent> SOUND_EVENT = add(Registries.SOUND_EVENT, null);
    public static final Registry<Attribute> ATTRIBUTE = add(Registries.ATTRIBUTE, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB, null);
    public static final Registry<StatType<?>> STAT_TYPE = add(Registries.STAT_TYPE, null);

    private BuiltInRegistries() {
    }

    private static <T> Registry<T> add(ResourceKey<Registry<T>> key, Identifier defaultKey) {
        MappedRegistry<T> registry = new MappedRegistry<>(key, defaultKey) {
            @Override
            protected void beforeLookup() {
                // Every read of any of these registries first runs Bootstrap.bootStrap, so they
                // fill on first use, whereas Minecraft needs the bootstrap run before the
                // registries are read.
                Bootstrap.bootStrap();
            }
        };
        Registry.register(REGISTRY, key.identifier(), registry);
        return registry;
    }
}
