package com.brarira.packengine.platform;

import com.brarira.packengine.common.armor.PackEngineArmorItem;
import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.pack.definition.ArmorDefinition;
import com.brarira.packengine.pack.definition.ItemDefinition;

import java.nio.file.Path;
import java.util.List;
import java.util.ServiceLoader;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Per-loader service boundary: the seams where PackEngine's engine meets a loader
 * adapter.
 *
 * <p>An adapter installs its implementation through {@link #install}; otherwise
 * {@link #get()} loads the first one found by {@link ServiceLoader}.
 */
public interface Platform {

    /** True if a mod with the given id is present. */
    boolean isModLoaded(String modId);

    /** True on the client. */
    boolean isClient();

    /** Root of the game/server directory. */
    Path gameDir();

    /** Root folders that mod assets are read from. */
    List<Path> modAssetRoots();

    /**
     * No default: every adapter must supply its own item factory.
     */
    PackEngineItem createItem(Identifier registryId, ItemDefinition definition);

    default PackEngineArmorItem createArmorItem(Identifier registryId, ArmorDefinition definition) {
        return new PackEngineArmorItem(definition, registryId);
    }

    /** Sends {@code payload} to every client tracking {@code entity} and to the entity itself. */
    void sendToTrackingAndSelf(Entity entity, Object payload);

    /** Sends {@code payload} to every client tracking {@code entity}. */
    void sendToTracking(Entity entity, Object payload);

    /** Sends to exactly one player. */
    void sendToPlayer(ServerPlayer player, Object payload);

    // --- simple holder ---

    static Platform get() {
        // Fast path: once an instance exists, this is a single volatile read with no lock.
        Platform p = Holder.instance;
        return p != null ? p : Holder.load();
    }

    static void install(Platform platform) {
        // Replaces any instance already present, including one ServiceLoader supplied, without
        // locking.
        Holder.instance = platform;
    }

    final class Holder {

        /**
         * Volatile so an instance installed or loaded on one thread is seen by get on another.
         */
        private static volatile Platform instance;

        /**
         * Loads the Platform lazily via {@link ServiceLoader} when none was installed.
         */
        private static synchronized Platform load() {
            // Re-checked under the lock so concurrent first calls run ServiceLoader only once.
            if (instance == null) {
                // Searches Platform's own class loader; the first provider found wins, and finding
                // none throws.
                instance = ServiceLoader.load(Platform.class,
                                Platform.class.getClassLoader())
                        .findFirst()
                        .orElseThrow(() -> new IllegalStateException(
                                "PackEngine platform not installed yet"));
            }
            return instance;
        }

        private Holder() {
        }
    }
}
