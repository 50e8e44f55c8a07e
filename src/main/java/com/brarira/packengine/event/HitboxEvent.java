package com.brarira.packengine.event;

import com.brarira.packengine.runtime.BoneFollow;
import com.brarira.packengine.runtime.Hitboxes;

import java.util.List;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7923;

/**
 * Starts a melee hitbox for the user: a volume {@code width} x {@code height} across and
 * {@code length} long, swept up to {@code sweep} over {@link #duration()} ticks, that damages the
 * entities it reaches.
 */
public record HitboxEvent(
        float damage,
        double length,
        double width,
        double height,
        double offset,
        float sweep,
        int maxTargets,
        float knockback,
        List<AnimationEvent> onHit,
        List<AnimationEvent> onMiss,
        int duration,
        BoneFollow follow,
        boolean vanillaDamage,
        class_2960 damageType,
        TargetFilter targets,
        boolean hitPlayers,
        class_2960 particle,
        int particleCount,
        float[] cameraKick) implements UseAction {

    @Override
    public void execute(class_1657 user, class_1309 target, class_1799 stack) {
        // This only starts the hitbox; damage is applied later by Hitboxes over duration ticks.
        // The target argument is unused, and the running animation and its elapsed time are taken
        // now.
        Hitboxes.start(user, this, stack, EventRunner.activeAnimation(), EventRunner.activeElapsed());
    }

    /** Half of the larger cross-section dimension. */
    public double radius() {
        // Example: width 1.0 and height 3.0 give 1.5.
        return Math.max(width, height) / 2.0;
    }

    /**
     * Which entities a swing may hurt. {@code includeIds} and {@code includeTags} are an allow-list:
     * empty passes everything, non-empty admits only a match. {@code excludeIds} and
     * {@code excludeTags} are a veto that always wins.
     */
    public record TargetFilter(
            List<class_2960> includeIds,
            List<class_6862<class_1299<?>>> includeTags,
            List<class_2960> excludeIds,
            List<class_6862<class_1299<?>>> excludeTags) {

        /**
         * All lists empty, so every entity passes.
         */
        public static final TargetFilter ANY = new TargetFilter(List.of(), List.of(), List.of(), List.of());

        public boolean allows(class_1297 entity) {
            // Exclusion is checked first, so an entity on both lists is rejected.
            if (matches(entity, excludeIds, excludeTags)) {
                return false;
            }
            // && binds tighter than ||: either both include lists are empty, or the entity must
            // match one of them.
            return includeIds.isEmpty() && includeTags.isEmpty()
                    || matches(entity, includeIds, includeTags);
        }

        private static boolean matches(class_1297 entity, List<class_2960> ids,
                List<class_6862<class_1299<?>>> tags) {
            // A match on the entity type's registry id or on any single tag is enough.
            if (!ids.isEmpty()
                    && ids.contains(class_7923.field_41177.method_10221(entity.method_5864()))) {
                return true;
            }
            for (class_6862<class_1299<?>> tag : tags) {
                if (entity.method_5864().method_20210(tag)) {
                    return true;
                }
            }
            return false;
        }
    }
}
