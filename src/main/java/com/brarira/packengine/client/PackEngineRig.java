package com.brarira.packengine.client;

import com.brarira.packengine.client.anim.ItemAnimations;
import com.brarira.packengine.client.anim.ThirdPersonArms;
import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.engine.anim.AnimController;
import com.brarira.packengine.pack.definition.ExtraAnimation;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

import org.jetbrains.annotations.Nullable;

/**
 * Drives a {@link PackEngineItem} rig, a stack bound to its own animation entry by a rig key,
 * from client code. Usage:
 * <pre>
 *   ItemStack rig = PackEngineRig.stack(Items.MY_ITEM, "cycler");
 *   PackEngineRig.play(rig, "set_change", 2);
 * </pre>
 */
public final class PackEngineRig {

    private PackEngineRig() {}

    /** A standalone stack of {@code item} bound to the rig {@code rig}, or EMPTY if {@code item} isn't a pack item. */
    public static ItemStack stack(Item item, String rig) {
        if (!(item instanceof PackEngineItem)) return ItemStack.EMPTY;
        ItemStack stack = new ItemStack(item);
        // rigKey reads this tag, so the stack resolves to its own rig entry and not a holder's.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString(ItemAnimations.RIG_TAG, rig));
        return stack;
    }

    /** The rig key bound to {@code stack}, or null for a held item. */
    @Nullable
    public static String key(ItemStack stack) {
        return ItemAnimations.rigKey(stack);
    }

    /** The rig's controller, or null if {@code stack} isn't a rig of a pack item. */
    @Nullable
    public static AnimController controller(ItemStack stack) {
        // ItemAnimations.rig creates the entry if absent. Even controller and stop calls leave an
        // entry behind until forgetRig or clear.
        String rig = key(stack);
        return rig == null || !(stack.getItem() instanceof PackEngineItem item)
                ? null
                : ItemAnimations.rig(item, rig).controller();
    }

    /**
     * Play an {@code extra_animations} entry by name, restarting whatever the rig was playing.
     * @return whether it played
     */
    public static boolean play(ItemStack stack, String clip, int transitionTicks) {
        AnimController controller = controller(stack);
        if (controller == null) return false;
        // The transition length is set before the reset and trigger so the restarted clip uses it.
        controller.setTransitionLength(transitionTicks);
        controller.forceAnimationReset();
        // Returns the controller's own answer, so an undeclared clip yields false.
        return controller.tryTriggerAnimation(PackEngineItem.extraTriggerKey(clip));
    }

    /** Stop whatever the rig's controller triggered. */
    public static void stop(ItemStack stack) {
        AnimController controller = controller(stack);
        if (controller != null) controller.stopTriggeredAnimation();
    }

    // ── the same on an entity ──

    /**
     * Play {@code clip} from {@code rigItem}'s {@code extra_animations} on entity {@code entityId}.
     * No-ops if {@code rigItem} isn't a pack item or doesn't declare {@code clip}.
     *
     * @return whether the clip is declared and now playing
     */
    public static boolean playOn(int entityId, Item rigItem, String clip, int transitionTicks) {
        // Items that aren't pack items are rejected here, before any rig stack or entry is made.
        if (!(rigItem instanceof PackEngineItem item)) return false;
        // Only play a declared clip, under its declared (lowercase) name
        ExtraAnimation extra = item.getDefinition().extraAnimation(clip);
        if (extra == null) return false;
        // Each entity gets its own rig key, e.g. "packengine:entity/42". ItemAnimations.tick skips
        // rig keys when pruning.
        return ThirdPersonArms.playOn(entityId, item, stack(rigItem, "packengine:entity/" + entityId), extra.name(), transitionTicks);
    }

    /** Stop whatever {@link #playOn} played on {@code entityId}. */
    public static void stopOn(int entityId) {
        ThirdPersonArms.stopOn(entityId);
    }

    /** Whether {@link #playOn} currently has a clip playing on {@code entityId}. */
    public static boolean playingOn(int entityId) {
        return ThirdPersonArms.playingOn(entityId);
    }
}
