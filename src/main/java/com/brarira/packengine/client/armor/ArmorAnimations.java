package com.brarira.packengine.client.armor;

import com.mojang.blaze3d.Blaze3D;
import com.brarira.packengine.api.PackEngineArmorClientApi;
import com.brarira.packengine.client.geo.GeoAssets;
import com.brarira.packengine.common.armor.PackEngineArmorItem;
import com.brarira.packengine.engine.anim.AnimController;
import com.brarira.packengine.engine.anim.AnimInstance;
import com.brarira.packengine.engine.anim.AnimSequence;
import com.brarira.packengine.engine.geo.GeoModel;
import com.brarira.packengine.pack.definition.ArmorDefinition;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Animation state for Geo armor, keyed by {@code (item, wearer)} so each worn suit keeps its own
 * clock. Identity and wearer are required: animation is time driven, so wearers must never share an
 * instance, and one wearer can wear several armors at once.
 */
public final class ArmorAnimations {
    /**
     * tick() counts down from this, so a prune pass runs once every 100 calls.
     */
    private static final int PRUNE_INTERVAL_TICKS = 100;

    /**
     * holder is the wearer's entity id. Ids can be reused by a later entity, so tick() also checks
     * entity identity.
     */
    private record Key(PackEngineArmorItem item, int holder) {}

    /** Animation state of one worn suit. */
    private static final class Entry {
        private final ArmorDefinition definition;
        private final AnimInstance instance;
        private final Map<String, AnimSequence> held = new HashMap<>();
        private final AnimSequence idle;
        private ItemStack stack = ItemStack.EMPTY;
        @Nullable
        private LivingEntity entity;

        private Entry(PackEngineArmorItem item) {
            this.definition = item.definition();
            // A blank idle name means no idle loop. pick then returns false when no hook
            // contributes.
            this.idle = definition.idleAnimation().isBlank() ? null
                    : AnimSequence.begin().thenLoop(definition.idleAnimation());
            // pick runs when the controller chooses, reading whatever stack and entity animate
            // last stored.
            this.instance = new AnimInstance(new AnimController(0, this::pick));
        }

        /** Play the first contributing hook's held animation, else the idle loop if there is one. */
        private boolean pick(AnimController controller) {
            for (ArmorRenderHook hook : PackEngineArmorClientApi.renderHooks()) {
                String name = hook.heldAnimation(definition, stack, entity);
                if (name != null && !name.isBlank()) {
                    // One sequence is kept per held name and reused, so a held animation allocates
                    // only once. The map grows with each distinct name for the entry's lifetime.
                    controller.setAnimation(held.computeIfAbsent(name,
                            n -> AnimSequence.begin().thenPlayAndHold(n)));
                    return true;
                }
            }
            if (idle == null) {
                return false;
            }
            controller.setAnimation(idle);
            return true;
        }
    }

    private static final Map<Key, Entry> ENTRIES = new HashMap<>();
    private static int ticksToPrune = PRUNE_INTERVAL_TICKS;

    private ArmorAnimations() {}

    /** The instance for this worn suit, advanced to "now", or null if it has no animation. */
    @Nullable
    static AnimInstance animate(PackEngineArmorItem item, ItemStack stack, LivingEntity entity, GeoModel model) {
        ArmorDefinition definition = item.definition();
        if (definition.animation() == null) {
            return null;
        }
        // The entry is created on first render and lives until tick() finds its wearer gone, or
        // until clear().
        Entry entry = ENTRIES.computeIfAbsent(new Key(item, entity.getId()), key -> new Entry(item));
        // Held-animation hooks read both when the controller picks.
        entry.stack = stack;
        entry.entity = entity;
        Minecraft mc = Minecraft.getInstance();
        // getTime() is seconds, animation time is ticks.
        entry.instance.animate(model, GeoAssets.animations(definition.animation())::get,
                Blaze3D.getTime() * 20.0, mc.getDeltaTracker().getGameTimeDeltaPartialTick(true), mc.isPaused());
        return entry.instance;
    }

    /** Drops clocks for wearers that are gone, else the map grows for the whole session. */
    public static void tick() {
        // Pre-decrement, so the first pass runs on the 100th call, not the first.
        if (--ticksToPrune > 0) {
            return;
        }
        ticksToPrune = PRUNE_INTERVAL_TICKS;
        ClientLevel level = Minecraft.getInstance().level;
        // The countdown is already reset, so with no level the next try is another 100 calls away.
        if (level == null) {
            return;
        }
        Iterator<Key> it = ENTRIES.keySet().iterator();
        while (it.hasNext()) {
            Entry entry = ENTRIES.get(it.next());
            // A wearer can be removed without dying, and ids get reused,
            // so check identity as well as life.
            boolean alive = entry.entity != null && !entry.entity.isRemoved()
                    && level.getEntity(entry.entity.getId()) == entry.entity;
            if (!alive) {
                // Removing through the iterator; removing from the map during the loop would throw
                // ConcurrentModificationException.
                it.remove();
            }
        }
    }

    /**
     * Every suit restarts from a fresh instance on its next animate.
     */
    public static void clear() {
        ENTRIES.clear();
    }
}
