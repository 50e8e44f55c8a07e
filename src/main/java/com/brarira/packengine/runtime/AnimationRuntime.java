/*
 * Singleton keeping at most one ActiveAnimation per player UUID. start replaces any existing
 * entry, and tick advances every entry by one and drops each one whose tick has reached its
 * definition's duration.
 */
package com.brarira.packengine.runtime;

import com.brarira.packengine.pack.definition.ItemDefinition;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public final class AnimationRuntime {

    public static final AnimationRuntime INSTANCE = new AnimationRuntime();

    private final Map<UUID, ActiveAnimation> active = new HashMap<>();

    private AnimationRuntime() {}

    public void start(Player player, ItemStack stack, ItemDefinition definition) {
        active.put(player.getUUID(), new ActiveAnimation(player.getUUID(), stack, definition));
    }

    public void cancel(Player player) {
        active.remove(player.getUUID());
    }

    public Optional<ActiveAnimation> get(Player player) {
        return Optional.ofNullable(active.get(player.getUUID()));
    }

    public void tick() {
        // Removing through the iterator lets finished entries be pruned while the map is being
        // walked, without a ConcurrentModificationException.
        Iterator<Map.Entry<UUID, ActiveAnimation>> it = active.entrySet().iterator();
        while (it.hasNext()) {
            ActiveAnimation anim = it.next().getValue();
            // Advancing comes before the check, so a duration of 0 or 1 ends on the first tick()
            // call.
            anim.advance();
            if (anim.isFinished()) {
                it.remove();
            }
        }
    }
}
