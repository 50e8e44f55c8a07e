package com.brarira.packengine.common.item;

import com.brarira.packengine.engine.anim.AnimController;
import com.brarira.packengine.engine.anim.AnimSequence;
import com.brarira.packengine.pack.definition.ExtraAnimation;
import com.brarira.packengine.pack.definition.ItemDefinition;
import com.brarira.packengine.runtime.ItemAnimationSync;
import com.brarira.packengine.runtime.PackEngineSounds;
import com.brarira.packengine.runtime.SoundGroup;
import com.brarira.packengine.runtime.UseTracker;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * An {@link Item} whose behaviour is entirely driven by an {@link ItemDefinition}: stack size /
 * durability, animations on each lifecycle event, sounds, lore, right-click interactions, and
 * use gating.
 */
public class PackEngineItem extends Item {

    /** Name of the animation controller. */
    public static final String CONTROLLER_NAME = "controller";

    private final ItemDefinition definition;

    public PackEngineItem(ItemDefinition definition, Identifier registryId) {
        super(buildProperties(definition, registryId));
        this.definition = definition;
    }

    private static Item.Properties buildProperties(ItemDefinition definition, Identifier registryId) {
        Item.Properties props = new Item.Properties()
                .setId(ResourceKey.create(Registries.ITEM, registryId));
        // Only MULTIPLE with more than one use becomes a damageable item. A single use, SINGLE_USE
        // and INFINITE fall through to stacking.
        if (definition.useMode() == UseMode.MULTIPLE && definition.uses() > 1) {
            // Multi-use items track their remaining uses as durability.
            props.durability(definition.uses());
        } else {
            // A stack size of zero or less is clamped to 1.
            props.stacksTo(Math.max(1, definition.stackSize()));
        }
        return props;
    }

    /**
     * Build an {@link AnimController} for this item, wiring per-use, equip/unequip and extra
     * animation triggers, plus a rest-pose handler that keeps the item locked to the stage
     * matching its current durability (progressing through the idle animation list, or the
     * equip animation list on items with no idle animations).
     *
     * @param renderedStack supplies the {@link ItemStack} the controller is currently rendered
     *                      for, read fresh each time the rest-pose handler runs.
     */
    public AnimController createController(Supplier<ItemStack> renderedStack) {
        // Idle animations loop, while the equip fallback plays once and holds. Either way there is
        // one rest stage per list entry.
        boolean restLoops = !definition.idleAnimations().isEmpty();
        List<String> restNames = restLoops
                ? definition.idleAnimations()
                : definition.equipAnimations();
        List<AnimSequence> restStages = new ArrayList<>(restNames.size());
        for (String name : restNames) {
            restStages.add(restLoops
                    ? AnimSequence.begin().thenLoop(name)
                    : AnimSequence.begin().thenPlay(name));
        }

        AnimController controller = new AnimController(0, c -> {
            if (!restStages.isEmpty()) {
                // Damage is re-read on every rest, so the rest pose advances as the item wears
                // down. The handler always returns true.
                int stage = definition.stageIndexIn(restStages, renderedStack.get().getDamageValue());
                c.setAnimation(restStages.get(stage));
            }
            return true;
        });

        // Requires a non-empty equip list, because clampedStage would otherwise index position -1.
        boolean returnToEquip = definition.useReturnsToEquip() && !definition.equipAnimations().isEmpty();
        List<String> useAnimations = definition.useAnimations();
        for (int i = 0; i < useAnimations.size(); i++) {
            String anim = useAnimations.get(i);
            // Blank entries are skipped, but i still advances, so a key keeps matching its list
            // position ("use_3" is always the third entry).
            if (anim == null || anim.isBlank()) continue;
            AnimSequence useChain = AnimSequence.begin().thenPlay(anim);
            if (returnToEquip) {
                // Use indices past the end of the equip list reuse its last entry. With three use
                // animations and two equip ones, use index 2 returns to equip index 1.
                useChain = useChain.thenPlay(clampedStage(definition.equipAnimations(), i));
            }
            controller.triggerable(triggerKey("use", i), useChain);
        }
        registerStageTriggers(controller, "equip", definition.equipAnimations());
        registerStageTriggers(controller, "unequip", definition.unequipAnimations());
        for (ExtraAnimation extra : definition.extraAnimations().values()) {
            controller.triggerable(extraTriggerKey(extra.name()), AnimSequence.begin().thenPlay(extra.animation()));
        }
        return controller;
    }

    private static void registerStageTriggers(AnimController controller, String base, List<String> animations) {
        for (int i = 0; i < animations.size(); i++) {
            String anim = animations.get(i);
            if (anim != null && !anim.isBlank()) {
                controller.triggerable(triggerKey(base, i), AnimSequence.begin().thenPlay(anim));
            }
        }
    }

    /**
     * The caller must pass a non-empty list.
     */
    private static String clampedStage(List<String> animations, int index) {
        return animations.get(Math.min(index, animations.size() - 1));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return startUse(level, player, hand, null);
    }

    /**
     * Shared entry point for both right-clicking directly ({@link #use}) and right-clicking
     * another entity while holding this item ({@link #interactLivingEntity}). The two paths only
     * differ in which entity, if any, was targeted; gating checks, animation/sound triggering
     * and the server-side {@link UseTracker} handoff are the same.
     */
    private InteractionResult startUse(Level level, Player player, InteractionHand hand, LivingEntity interactedTarget) {
        ItemStack stack = player.getItemInHand(hand);
        if (definition.type() != ItemType.CONSUMABLE && definition.type() != ItemType.DEVICE) {
            return super.use(level, player, hand);
        }
        // Requirements are tested on both sides, but the failure message is sent only from the
        // server so it appears once.
        if (!definition.requirements().test(player)) {
            Component failure = definition.requirements().failureComponent();
            if (!level.isClientSide() && failure != null) {
                player.sendOverlayMessage(failure);
            }
            return InteractionResult.FAIL;
        }
        // Whether a use may start is decided on the server only.
        if (!level.isClientSide() && !UseTracker.canStart(player, this, stack)) {
            return InteractionResult.FAIL;
        }
        // Animations and sounds are triggered server-side and synced to clients from there.
        if (!level.isClientSide()) {
            // This is -1 when there are no use animations. The use is still scheduled, with a null
            // trigger and an empty animation name.
            int animIndex = selectUseAnimationIndex(stack);
            String triggerName = null;
            String animationName = "";
            if (animIndex >= 0) {
                triggerName = triggerKey("use", animIndex);
                animationName = definition.useAnimations().get(animIndex);
                // Every use trigger is stopped first, so a previous use animation cannot keep
                // playing under the new one.
                for (int i = 0; i < definition.useAnimationCount(); i++) {
                    ItemAnimationSync.stop(player, this, triggerKey("use", i));
                }
                ItemAnimationSync.trigger(player, this, triggerName);
                PackEngineSounds.stop(player, SoundGroup.USE);
                PackEngineSounds.play(player, definition.sound("use"), SoundGroup.USE);
            }
            UseTracker.schedule(player, hand, this, definition.durationFor(animIndex), triggerName, animationName, interactedTarget);
        }
        // The client returns CONSUME without the tracker check, which the server decides.
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Only hijack block interactions when the item explicitly opts in via "always_use";
        // otherwise this behaves like a vanilla item.
        if (definition.alwaysUse() && context.getPlayer() != null) {
            // Block interactions go through use(), so no interacted target is passed.
            return use(context.getLevel(), context.getPlayer(), context.getHand());
        }
        return super.useOn(context);
    }

    /**
     * Called when another entity is right-clicked while this item is held. With "always_use"
     * set this is treated like any other use of the item, with the clicked entity passed on as
     * the interacted target.
     */
    @Override
    public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        if (!definition.alwaysUse()) return super.interactLivingEntity(stack, player, target, hand);
        return startUse(player.level(), player, hand, target);
    }

    private int selectUseAnimationIndex(ItemStack stack) {
        int count = definition.useAnimationCount();
        // A count of 0 gives -1 (no animation) and a count of 1 gives 0, without touching the
        // random source or the damage value.
        if (count <= 1) return count - 1;
        if (definition.useOrder() == UseOrder.RANDOM) {
            return ThreadLocalRandom.current().nextInt(count);
        }
        return definition.animationIndexFor(stack.getDamageValue(), count);
    }

    private static String triggerKey(String base, int index) {
        // Index 0 maps to the bare base and later ones are numbered from 2: index 0 gives "use"
        // and index 2 gives "use_3".
        return index == 0 ? base : base + "_" + (index + 1);
    }

    public static String extraTriggerKey(String name) {
        return "extra_" + name;
    }

    public String equipTriggerKey(ItemStack stack) {
        return stageTriggerKey("equip", definition.equipAnimations(), stack);
    }

    public String unequipTriggerKey(ItemStack stack) {
        return stageTriggerKey("unequip", definition.unequipAnimations(), stack);
    }

    private String stageTriggerKey(String base, List<String> animations, ItemStack stack) {
        int index = definition.stageIndexIn(animations, stack.getDamageValue());
        // A negative stage index yields null, which callers must handle.
        return index < 0 ? null : triggerKey(base, index);
    }

    public Component getName(ItemStack stack) {
        // A non-blank translation key takes precedence over the literal display name.
        return definition.translationKey().isBlank()
                ? Component.literal(definition.displayName())
                : Component.translatable(definition.translationKey());
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, context, display, tooltip, flag);
        // Literal lore lines come before the translated ones.
        for (String line : definition.lore()) {
            tooltip.accept(Component.literal(line).withStyle(ChatFormatting.GRAY));
        }
        for (String key : definition.loreTranslationKeys()) {
            tooltip.accept(Component.translatable(key).withStyle(ChatFormatting.GRAY));
        }
    }

    public ItemDefinition getDefinition() {
        return definition;
    }
}
