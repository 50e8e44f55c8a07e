package com.brarira.packengine.client.anim;

import com.mojang.blaze3d.Blaze3D;
import com.brarira.packengine.client.geo.GeoAssets;
import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.engine.anim.AnimController;
import com.brarira.packengine.engine.anim.AnimationClip;
import com.brarira.packengine.engine.anim.LoopType;
import com.brarira.packengine.pack.definition.ExtraAnimation;
import com.brarira.packengine.pack.definition.ItemDefinition;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Plays a {@link com.brarira.packengine.pack.definition.ItemDefinition#thirdPersonAnimation()} clip on held-item arms
 */
public final class ThirdPersonAnimations {

    // Fade in/out length in ticks
    private static final double FADE = 3.0;

    // Which bones the clip drives
    private static final String[] BONES = {"head", "body", "right_arm", "left_arm", "right_leg", "left_leg"};

    /** The play being composed. */
    private static final class Play {
        final Identifier file;
        final String clip;
        final List<String> followHead;
        // Created timestamp
        final double created;
        /**
         * Later than created when the live controller was transitioning. The fade-in then
         * stretches over the gap.
         */
        final double start;
        // When the play began fading out,
        // NaN while still playing
        double endAt = Double.NaN;
        Play(Identifier file, String clip, List<String> followHead, double created, double start) {
            this.file = file;
            this.clip = clip;
            this.followHead = followHead;
            this.created = created;
            this.start = start;
        }

        /**
         * Marks the moment the play began to fade; later calls keep the first
         */
        void end(double now) {
            // Only the first call counts, so repeated ends don't restart the fade-out.
            if (Double.isNaN(endAt)) endAt = now;
        }

        /**
         * Past the fade, so there's nothing left to blend
         */
        boolean over(double now) {
            // With endAt 100 and FADE 3, the play is over from tick 103.
            return !Double.isNaN(endAt) && now - endAt >= FADE;
        }
    }

    /**
     * One pairing per holder and item.
     */
    private record Key(int entity, PackEngineItem item) {}

    private static final class Pairing {
        String lastClip;
        Play play;
        Play fading;
    }

    /**
     * One pairing per entity and item, dropped by prune or clear.
     */
    private static final Map<Key, Pairing> PAIRED = new HashMap<>();
    // Plays started through play(), keyed on the entity they target
    private static final Map<Integer, Play> FORCED = new HashMap<>();
    // Scratch buffer for sampled rotations
    private static final double[] SAMPLE = new double[3];

    private ThirdPersonAnimations() {}

    /**
     * Plays a clip, or an extra animation's clip, on entity {@code entityId}.
     * Returns false if the item has no third person animation or no clip is given.
     */
    public static boolean play(int entityId, PackEngineItem item, String clipOrExtra) {
        ItemDefinition def = item.getDefinition();
        if (def.thirdPersonAnimation() == null || clipOrExtra == null) return false;
        // Unwrap an extra_animations name() to its underlying clip()
        ExtraAnimation extra = def.extraAnimation(clipOrExtra);
        // An extra_animations name resolves to its clip. Any other string is used as a clip name
        // directly.
        String clip = extra != null ? extra.animation() : clipOrExtra;
        double now = now();
        // This replaces any forced play on the entity at once, without fading the old one.
        FORCED.put(entityId, new Play(def.thirdPersonAnimation(), clip, def.followHead(), now, now));
        return true;
    }

    /** Fades out the play started on {@code entityId}. */
    public static void stop(int entityId) {
        Play play = FORCED.get(entityId);
        if (play != null) play.end(now());
    }

    /**
     * Compose {@code model}'s pose from the held items' third person clips, with forced plays on top
     */
    public static void apply(HumanoidModel<?> model, AvatarRenderState state) {
        double now = now();
        // Head angles are captured before any posing, so followHead bones add the unanimated look.
        float headX = model.head.xRot;
        float headY = model.head.yRot;

        // Arms go first, then held-item clips, then forced plays. Each later layer blends over the
        // earlier ones.
        ThirdPersonArms.apply(model, state, headX, headY);

        // The off hand is posed before the main hand, so the main hand's clip wins on shared
        // bones.
        for (HumanoidArm arm : new HumanoidArm[]{state.mainArm.getOpposite(), state.mainArm}) {
            boolean right = arm == HumanoidArm.RIGHT;
            ItemStack stack = right ? state.rightHandItemStack : state.leftHandItemStack;
            if (!(stack.getItem() instanceof PackEngineItem item)) continue;
            ItemDefinition def = item.getDefinition();
            if (def.thirdPersonAnimation() == null) continue;

            Pairing pairing = follow(state.id, item, stack, def, now);

            // Overlay the outgoing play, then the current one
            pose(model, pairing.fading, now, headX, headY);
            pose(model, pairing.play, now, headX, headY);
        }

        // Overlays on top of the held-item animation
        Play forced = FORCED.get(state.id);
        if (forced != null) {
            // Forced plays are removed lazily once their fade ends.
            if (forced.over(now)) FORCED.remove(state.id);
            else pose(model, forced, now, headX, headY);
        }
    }

    /**
     * Track the item's live clip and start a matching third person play when it
     * changes.
     */
    private static Pairing follow(int entityId, PackEngineItem item, ItemStack stack, ItemDefinition def, double now) {
        Pairing pairing = PAIRED.computeIfAbsent(new Key(entityId, item), k -> new Pairing());
        ItemAnimations.Entry live = ItemAnimations.holder(item, entityId);
        live.animate(stack);
        AnimController controller = live.controller();
        // A stopped controller maps to null, so stopping counts as a change and fades the current
        // play.
        String clip = controller.state() == AnimController.State.STOPPED ? null : controller.currentClipName();
        if (Objects.equals(clip, pairing.lastClip)) return pairing;

        pairing.lastClip = clip;
        // Only one outgoing play is kept. An older fading play is ended if needed and then
        // dropped.
        if (pairing.fading != null) pairing.fading.end(now);
        pairing.fading = pairing.play;
        if (pairing.fading != null) pairing.fading.end(now);
        pairing.play = null;

        if (clip != null) {
            // If the live controller is transitioning into the clip, delay the start by the transition length
            double lead = controller.state() == AnimController.State.TRANSITIONING ? controller.transitionLength() : 0.0;
            pairing.play = new Play(def.thirdPersonAnimation(), clip, def.followHead(), now, now + lead);
        }
        return pairing;
    }

    /**
     * Sample {@code play} into {@code model} (body part + blending). False when there's nothing to draw.
     */
    private static boolean pose(HumanoidModel<?> model, @Nullable Play play, double now, float headX, float headY) {
        if (play == null || play.over(now)) return false;
        AnimationClip clip = GeoAssets.animations(play.file).get(play.clip);
        if (clip == null) return false;
        // Before the start the clip holds its first frame.
        double time = Math.max(0.0, now - play.start);
        double length = clip.length();
        // Loop, or clamp to the end and fade out unless the clip holds its last frame
        LoopType loop = clip.loop();
        if (loop == LoopType.LOOP && length > 0.0) {
            // A length of 40 and a time of 95 gives 15. A zero-length loop takes the clamp branch
            // instead.
            time %= length;
        } else if (time >= length) {
            time = length;
            // The end is set at the clip's own end, not now. A start of 100 and length of 20 gives
            // endAt 120, over at 123.
            if (loop != LoopType.HOLD_ON_LAST_FRAME) play.end(play.start + length);
        }
        // Fade in
        double fadeIn = Math.max(play.start - play.created, FADE);
        double weight = Math.min(1.0, (now - play.created) / fadeIn);
        // Fade out once the play has ended
        if (!Double.isNaN(play.endAt))
            weight *= 1.0 - Math.min(1.0, Math.max(0.0, (now - play.endAt) / FADE));
        if (weight <= 0.0) return false;
        boolean played = false;
        for (String bone : BONES) {
            if (!clip.sampleRotation(bone, time, SAMPLE)) continue;
            // Flip X and Y to the model's axes, in radians
            float pitch = (float) -SAMPLE[0];
            float yaw = (float) -SAMPLE[1];
            float roll = (float) SAMPLE[2];
            if (play.followHead.contains(bone)) {
                pitch += headX;
                yaw += headY;
            }
            ModelPart part = part(model, bone);
            float w = (float) weight;
            // Blends toward the sampled pose. A weight of 1 replaces the rotation outright.
            part.xRot += (pitch - part.xRot) * w;
            part.yRot += (yaw - part.yRot) * w;
            part.zRot += (roll - part.zRot) * w;
            played = true;
        }
        return played;
    }

    private static ModelPart part(HumanoidModel<?> model, String bone) {
        return switch (bone) {
            case "head" -> model.head;
            case "body" -> model.body;
            case "right_arm" -> model.rightArm;
            case "left_arm" -> model.leftArm;
            case "right_leg" -> model.rightLeg;
            // Any name not listed maps to the left leg. Only names in BONES reach here.
            default -> model.leftLeg;
        };
    }

    private static double now() {
        return Blaze3D.getTime() * 20.0;
    }

    /**
     * Drop the plays for entities gone from {@code level}.
     */
    static void prune(ClientLevel level) {
        // Entries for entities missing from the level are dropped, both paired and forced.
        PAIRED.keySet().removeIf(key -> level.getEntity(key.entity()) == null);
        FORCED.keySet().removeIf(id -> level.getEntity(id) == null);
    }

    static void clear() {
        PAIRED.clear();
        FORCED.clear();
    }
}
