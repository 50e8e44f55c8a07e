// Stand-in for Minecraft's net.minecraft.server.Bootstrap: loads the vanilla data classes, each of which
// registers its entries into the built-in registries.
package net.minecraft.server;

import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.stats.Stats;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Items;

public final class Bootstrap {
    private static volatile boolean isBootstrapped;

    private Bootstrap() {
    }

    /**
     * Only loads these data classes, while the game's bootStrap also fills and freezes every
     * built-in registry and redirects standard output.
     */
    public static synchronized void bootStrap() {
        if (isBootstrapped) return;
        isBootstrapped = true;
        DataComponents.bootstrap();
        SoundEvents.bootstrap();
        Attributes.bootstrap();
        MobEffects.bootstrap();
        Items.bootstrap();
        CreativeModeTabs.bootstrap();
        Stats.bootstrap();
    }
}
