/*
 * Immutable description of one pack item: text, model and animation references, use, equip and
 * unequip settings, sounds and third-person options. Per-stage animation and duration lists are
 * chosen by the item's damage through animationIndexFor, which spreads the uses evenly across a
 * list's entries. The damage-based lookups fall back to the matching single-value field when their
 * list is null or empty.
 */
package com.brarira.packengine.pack.definition;

import com.brarira.packengine.common.item.ItemType;
import com.brarira.packengine.common.item.UseMode;
import com.brarira.packengine.common.item.UseOrder;
import com.brarira.packengine.common.item.UseRequirements;
import com.brarira.packengine.event.AnimationEvent;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.Identifier;

public record ItemDefinition(
        String id,
        String displayName,
        String translationKey,
        List<String> lore,
        List<String> loreTranslationKeys,
        ItemType type,
        int stackSize,
        Identifier model,
        Identifier texture,
        Identifier animation,
        float[] firstPersonOffset,
        String cameraBone,
        boolean hideSecondSkinLayer,
        boolean flipArms,
        String idleAnimation,
        String useAnimation,
        String equipAnimation,
        String unequipAnimation,
        boolean useReturnsToEquip,
        UseMode useMode,
        int uses,
        List<String> useAnimations,
        List<Integer> useDurations,
        UseOrder useOrder,
        List<String> idleAnimations,
        List<String> equipAnimations,
        List<Integer> equipDurations,
        List<String> unequipAnimations,
        List<Integer> unequipDurations,
        List<AnimationEvent> useEvents,
        List<AnimationEvent> equipEvents,
        List<AnimationEvent> unequipEvents,
        int consumeTick,
        int cooldown,
        String cooldownGroup,
        Identifier resultItem,
        int resultCount,
        boolean consumeInCreative,
        boolean alwaysUse,
        UseRequirements requirements,
        int duration,
        int equipDuration,
        int unequipDuration,
        Map<String, Identifier> sounds,
        Map<String, ExtraAnimation> extraAnimations,
        Identifier icon,
        Identifier thirdPersonAnimation,
        List<String> followHead,
        AutoThirdPerson autoThirdPerson) {

    // Shorter constructor without the third-person fields: it sets thirdPersonAnimation and
    // autoThirdPerson to null and followHead to an empty list.
    public ItemDefinition(
            String id,
            String displayName,
            String translationKey,
            List<String> lore,
            List<String> loreTranslationKeys,
            ItemType type,
            int stackSize,
            Identifier model,
            Identifier texture,
            Identifier animation,
            float[] firstPersonOffset,
            String cameraBone,
            boolean hideSecondSkinLayer,
            boolean flipArms,
            String idleAnimation,
            String useAnimation,
            String equipAnimation,
            String unequipAnimation,
            boolean useReturnsToEquip,
            UseMode useMode,
            int uses,
            List<String> useAnimations,
            List<Integer> useDurations,
            UseOrder useOrder,
            List<String> idleAnimations,
            List<String> equipAnimations,
            List<Integer> equipDurations,
            List<String> unequipAnimations,
            List<Integer> unequipDurations,
            List<AnimationEvent> useEvents,
            List<AnimationEvent> equipEvents,
            List<AnimationEvent> unequipEvents,
            int consumeTick,
            int cooldown,
            String cooldownGroup,
            Identifier resultItem,
            int resultCount,
            boolean consumeInCreative,
            boolean alwaysUse,
            UseRequirements requirements,
            int duration,
            int equipDuration,
            int unequipDuration,
            Map<String, Identifier> sounds,
            Map<String, ExtraAnimation> extraAnimations,
            Identifier icon) {
        this(id, displayName, translationKey, lore, loreTranslationKeys, type, stackSize, model,
                texture, animation, firstPersonOffset, cameraBone, hideSecondSkinLayer, flipArms,
                idleAnimation, useAnimation, equipAnimation, unequipAnimation, useReturnsToEquip,
                useMode, uses, useAnimations, useDurations, useOrder, idleAnimations,
                equipAnimations, equipDurations, unequipAnimations, unequipDurations, useEvents,
                equipEvents, unequipEvents, consumeTick, cooldown, cooldownGroup, resultItem,
                resultCount, consumeInCreative, alwaysUse, requirements, duration, equipDuration,
                unequipDuration, sounds, extraAnimations, icon, null, List.of(), null);
    }

    // The name is lower-cased with Locale.ROOT before lookup, so only lower-case keys can match; a
    // null name or a null map returns null.
    public ExtraAnimation extraAnimation(String name) {
        return name == null || extraAnimations == null ? null
                : extraAnimations.get(name.toLowerCase(Locale.ROOT));
    }

    public List<AnimationEvent> useEffects() {
        return useEvents;
    }

    // True only for a three-element array with at least one non-zero component, so an all-zero
    // offset counts as no offset.
    public boolean hasFirstPersonOffset() {
        return firstPersonOffset != null && firstPersonOffset.length == 3
                && (firstPersonOffset[0] != 0f || firstPersonOffset[1] != 0f || firstPersonOffset[2] != 0f);
    }

    public boolean hasCameraBone() {
        return cameraBone != null && !cameraBone.isBlank();
    }

    // Returns null when no sound map is set or the key has no entry.
    public Identifier sound(String animationKey) {
        return sounds == null ? null : sounds.get(animationKey);
    }

    public int useAnimationCount() {
        return useAnimations == null ? 0 : useAnimations.size();
    }

    // Indexes the list directly rather than by damage; an index outside the list, or no list at
    // all, falls back to duration.
    public int durationFor(int index) {
        return useDurations != null && index >= 0 && index < useDurations.size()
                ? useDurations.get(index)
                : duration;
    }

    // Maps accumulated damage to one of count stages, each covering ceil(max(count, uses) / count)
    // uses; for example, uses 10 and count 3 give 4 per stage, so damage 0-3 maps to 0, 4-7 to 1
    // and 8-9 to 2.
    public int animationIndexFor(int damage, int count) {
        // A count of 1 gives stage 0, and a count of 0 gives -1, which elementFor treats as no
        // list.
        if (count <= 1) return count - 1;
        // Raising the total to at least count keeps each stage one use wide when uses is smaller,
        // so damage then indexes the stages directly.
        int totalUses = Math.max(count, uses);
        int perAnim = Math.max(1, (int) Math.ceil((double) totalUses / count));
        // Negative damage counts as 0, and damage past the last stage stays on the last stage, so
        // damage 12 with 4 per stage and count 3 still gives 2.
        return Math.min(Math.max(0, damage) / perAnim, count - 1);
    }

    // Idle, equip and unequip names and durations all use the same damage-based split, each over
    // the size of its own list.
    public String idleAnimationFor(int damage) {
        return elementFor(idleAnimations, damage, idleAnimation);
    }

    public String equipAnimationFor(int damage) {
        return elementFor(equipAnimations, damage, equipAnimation);
    }

    public String unequipAnimationFor(int damage) {
        return elementFor(unequipAnimations, damage, unequipAnimation);
    }

    public int equipDurationFor(int damage) {
        return elementFor(equipDurations, damage, equipDuration);
    }

    public int unequipDurationFor(int damage) {
        return elementFor(unequipDurations, damage, unequipDuration);
    }

    // Public so callers can find the stage for any list they hold; a null list counts as empty and
    // yields -1.
    public int stageIndexIn(List<?> list, int damage) {
        return animationIndexFor(damage, list == null ? 0 : list.size());
    }

    // Returns the fallback for a null or empty list, and otherwise the list entry for the stage
    // this damage falls in.
    private <T> T elementFor(List<T> list, int damage, T fallback) {
        int index = stageIndexIn(list, damage);
        return index < 0 ? fallback : list.get(index);
    }
}
