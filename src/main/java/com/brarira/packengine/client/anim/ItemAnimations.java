package com.brarira.packengine.client.anim;

import com.mojang.blaze3d.Blaze3D;
import com.brarira.packengine.client.geo.GeoAssets;
import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.engine.anim.AnimController;
import com.brarira.packengine.engine.anim.AnimInstance;
import com.brarira.packengine.engine.anim.AnimationClip;
import com.brarira.packengine.engine.geo.GeoModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

/**
 * The registry of animation {@link Entry entries} onto items.
 */
public final class ItemAnimations {

    public static final String RIG_TAG = "PackEngineRig";

    // Holder entries have a null rig; rig entries use Integer.MIN_VALUE as holder
    private record Key(PackEngineItem item, int holder, @Nullable String rig) {
        @Override
        public @Nullable String rig() {
            return rig;
        }
    }

    /**
     * One live animation instance for a given {@link Key}.
     */
    public static final class Entry {
        private final PackEngineItem item;
        private final AnimInstance instance;
        private ItemStack stack = ItemStack.EMPTY;

        private Entry(PackEngineItem item) {
            this.item = item;
            // The controller reads whatever stack the last animate call stored. Before the first
            // call it sees EMPTY.
            instance = new AnimInstance(item.createController(() -> stack));
        }

        public AnimInstance instance() {
            return instance;
        }

        /**
         * The animation controller handling its trigger animations (i.e. reload). {@code tryTriggerAnimation}
         * to fire one.
         */
        public AnimController controller() {
            return instance.controller();
        }

        /**
         * Advance the animation for {@code stack}. Returns the instance, or null if the model isn't loaded
         */
        @Nullable
        public AnimInstance animate(ItemStack stack) {
            GeoModel model = GeoAssets.model(item.getDefinition().model());
            // Returning here leaves the previously stored stack in place.
            if (model == null) return null; // model not loaded

            this.stack = stack;
            Map<String, AnimationClip> clips = GeoAssets.animations(item.getDefinition().animation());

            Minecraft mc = Minecraft.getInstance();
            // Time is passed in ticks at 20 per second, e.g. 2.5 s becomes 50.
            instance.animate(model, clips::get, Blaze3D.getTime() * 20.0,
                    mc.getDeltaTracker().getGameTimeDeltaPartialTick(true), mc.isPaused());
            return instance;
        }
    }

    /**
     * Entries persist until pruned by tick, dropped by forgetRig, or cleared.
     */
    private static final Map<Key, Entry> ENTRIES = new HashMap<>();

    // Drop entries on a timed interval
    private static final int PRUNE_INTERVAL_TICKS = 100;

    // Ticks left until the next prune
    private static int ticksToPrune = PRUNE_INTERVAL_TICKS;

    /**
     * A one-slot cache compared by identity. A component without the tag caches a null key.
     */
    private static CustomData lastRigData;
    private static String lastRigKey;

    private ItemAnimations() {}

    /**
     * The {@link Entry} to render {@code stack} from.
     *
     * @param holder3p the holder id for a 3rd-person stack, or {@code Integer.MIN_VALUE} for the camera-held one
     */
    public static Entry forRender(PackEngineItem item, ItemStack stack, int holder3p) {
        String rig = rigKey(stack);
        if (rig != null) return rig(item, rig);
        // With no local player the id stays Integer.MIN_VALUE and the entry is keyed on that.
        int id = holder3p == Integer.MIN_VALUE ? localPlayerId() : holder3p;
        return holder(item, id);
    }

    /**
     * The entry for {@code item} held by entity {@code holder}
     */
    public static Entry holder(PackEngineItem item, int holder) {
        return ENTRIES.computeIfAbsent(new Key(item, holder, null), k -> new Entry(item));
    }

    /**
     * A rig keyed entry, separate from held stacks
     */
    public static Entry rig(PackEngineItem item, String rig) {
        return ENTRIES.computeIfAbsent(new Key(item, Integer.MIN_VALUE, rig), k -> new Entry(item));
    }

    /** Drop a rig's entry. */
    public static void forgetRig(PackEngineItem item, String rig) {
        ENTRIES.remove(new Key(item, Integer.MIN_VALUE, rig));
    }

    /**
     * Fire the named trigger on the entry of {@code item} held by entity {@code holder}.
     */
    public static void trigger(int holder, PackEngineItem item, String triggerName) {
        // This creates the entry if absent. A trigger for an unseen holder is kept until the next
        // prune.
        holder(item, holder).controller().tryTriggerAnimation(triggerName);
    }

    /** Stop the named trigger on the entry of {@code item} held by entity {@code holder}, if there is one.*/
    public static void stop(int holder, PackEngineItem item, String triggerName) {
        // A plain get, so stopping never creates an entry.
        Entry entry = ENTRIES.get(new Key(item, holder, null));
        if (entry != null) entry.controller().stopTriggeredAnimation(triggerName);
    }

    @Nullable
    public static String rigKey(ItemStack stack) {
        CustomData component = stack.get(DataComponents.CUSTOM_DATA);
        if (component == null) return null;
        // `copyTag()` copies the tag on every call, and this runs per stack per render.
        // Decode once per CustomData instance and reuse the result until the component is replaced
        if (component != lastRigData) {
            CompoundTag tag = component.copyTag();
            lastRigKey = tag.getString(RIG_TAG).orElse(null);
            lastRigData = component;
        }
        return lastRigKey;
    }

    /**
     * The local player's entity id, or {@code Integer.MIN_VALUE} if absent.
     */
    public static int localPlayerId() {
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player == null ? Integer.MIN_VALUE : minecraft.player.getId();
    }

    /**
     * Periodically prune entries for holders no longer in the world
     */
    public static void tick() {
        // The counter is decremented first, so a prune runs on every 100th call.
        if (--ticksToPrune > 0) return;
        ticksToPrune = PRUNE_INTERVAL_TICKS;

        ClientLevel level = Minecraft.getInstance().level;
        // The counter is already reset, so a missing level delays the next attempt a full
        // interval.
        if (level == null) return;

        int local = localPlayerId();
        Iterator<Key> it = ENTRIES.keySet().iterator();
        while (it.hasNext()) {
            Key key = it.next();
            // Rig entries aren't world entities, they are dropped through forgetRig
            if (key.rig() != null) continue;
            // never reap the local player
            if (key.holder() == local) continue;
            // Removing through the iterator avoids a ConcurrentModificationException on the
            // HashMap.
            if (level.getEntity(key.holder()) == null) it.remove();
        }
        ThirdPersonAnimations.prune(level);
        ThirdPersonArms.prune(level);
    }

    /**
     * Clear all entries and related animation state.
     */
    public static void clear() {
        ENTRIES.clear();
        ThirdPersonAnimations.clear();
        ThirdPersonArms.clear();
        RenderHolder.clear();
    }
}
