package com.brarira.packengine.client.anim;

import com.mojang.blaze3d.Blaze3D;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.brarira.packengine.client.geo.GeoAssets;
import com.brarira.packengine.client.geo.GeoMeshRenderer;
import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.engine.anim.AnimController;
import com.brarira.packengine.engine.anim.AnimInstance;
import com.brarira.packengine.engine.anim.BonePose;
import com.brarira.packengine.engine.geo.GeoBone;
import com.brarira.packengine.engine.geo.GeoCube;
import com.brarira.packengine.engine.geo.GeoModel;
import com.brarira.packengine.engine.geo.GeoQuad;
import com.brarira.packengine.pack.definition.AutoThirdPerson;
import com.brarira.packengine.pack.definition.ItemDefinition;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Poses the vanilla arms of a humanoid model from the hand bones of an item
 * model's animation, in third person.
 *
 * <p>Both the item held in either hand and a clip started by {@link #playOn}
 * on an entity pose the arms through this; such a clip fades in and out over
 * {@link #FADE} ticks.
 */
public final class ThirdPersonArms {

    public static final String LEFT_BONE = "left_hand";
    public static final String RIGHT_BONE = "right_hand";

    // Distance between the two fists, in pixels, over which the free hand goes
    // from gripping fully to not gripping at all.
    private static final float GRIP_NEAR = 7.0F;
    private static final float GRIP_FAR = 11.0F;

    // Distance between the free fist and a non-hand part of the item, in
    // pixels, over which the free hand goes from gripping to not gripping.
    private static final float ITEM_NEAR = 2.5F;
    private static final float ITEM_FAR = 4.5F;

    // The torso box the arm must not cut through, in pixels: half its width,
    // with some room, and half its depth.
    private static final float TORSO_X = 5.5F;
    private static final float TORSO_Z = 3.5F;

    /**
     * Weak keys, so an entry goes once its model is no longer reachable.
     */
    private static final Map<GeoModel, float[]> BOUNDS = new WeakHashMap<>();
    private static final Map<GeoModel, boolean[]> ARM_CHAINS = new WeakHashMap<>();

    // Ticks a clip on an entity takes to fade in and out.
    private static final double FADE = 3.0;

    // Key prefix of the per-entity rigs.
    private static final String RIG_PREFIX = "packengine:entity/";

    private ThirdPersonArms() {}

    /** A clip playing on an entity instead of on a held item. */
    private static final class RigPlay {
        /** The item whose animations the clip belongs to. */
        final PackEngineItem item;
        /** The key of the rig the clip plays on. */
        final String rig;
        /** Handed to the rig when it is animated. */
        final ItemStack stack;
        /** When it was started, the moment the fade into it runs from. */
        final double started;
        /** When it was stopped, NaN while it is the one playing. */
        double ending = Double.NaN;

        RigPlay(PackEngineItem item, String rig, ItemStack stack, double started) {
            this.item = item;
            this.rig = rig;
            this.stack = stack;
            this.started = started;
        }
    }

    /**
     * At most one clip per entity id. An entry stays until its fade out ends, prune finds the
     * entity gone, or clear runs.
     */
    private static final Map<Integer, RigPlay> PLAYS = new HashMap<>();

    /**
     * Start a clip on an entity, in third person, with a transition of
     * {@code transitionTicks}, fading in over {@link #FADE} ticks.
     *
     * @return whether {@code clip} could be triggered
     */
    public static boolean playOn(int entityId, PackEngineItem item, ItemStack stack,
                                 String clip, int transitionTicks) {
        // One rig per entity, so a new clip on the same entity reuses it.
        String rig = RIG_PREFIX + entityId;
        RigPlay old = PLAYS.get(entityId);
        // A rig belongs to one item, so another item's rig is dropped first.
        if (old != null && old.item != item) {
            ItemAnimations.forgetRig(old.item, old.rig);
            old = null;
        }
        AnimController rigController = ItemAnimations.rig(item, rig).controller();
        // Set before the trigger so the new clip's transition uses this length.
        rigController.setTransitionLength(transitionTicks);
        rigController.forceAnimationReset();
        if (!rigController.tryTriggerAnimation(PackEngineItem.extraTriggerKey(clip))) {
            // A rig made just now for a clip that cannot play is not kept.
            if (old == null) ItemAnimations.forgetRig(item, rig);
            return false;
        }
        double now = now();
        // Replacing a clip keeps its fade: a playing one keeps its start, one
        // still fading out is faded back in from the weight it had left.
        double started = old == null ? now
                : (Double.isNaN(old.ending)
                ? old.started
                : now - FADE * Math.max(0.0, 1.0 - (now - old.ending) / FADE));
        PLAYS.put(entityId, new RigPlay(item, rig, stack, started));
        return true;
    }

    /** Stop a clip on an entity. Its fade-out runs down over {@link #FADE}. */
    public static void stopOn(int entityId) {
        RigPlay play = PLAYS.get(entityId);
        // A second stop is ignored, so it does not push the fade out later.
        if (play == null || !Double.isNaN(play.ending)) {
            return;
        }
        play.ending = now();
        ItemAnimations.Entry entry = ItemAnimations.rig(play.item, play.rig);
        entry.controller().stopTriggeredAnimation();
    }

    /** Is a clip playing on this entity right now. Not one still fading. */
    public static boolean playingOn(int entityId) {
        RigPlay play = PLAYS.get(entityId);
        return play != null && Double.isNaN(play.ending);
    }

    /**
     * Both arms of a humanoid body, off hand first so the main hand wins.
     *
     * @return whether anything was posed
     */
    public static boolean apply(HumanoidModel<?> root, AvatarRenderState state,
                                float xRot, float yRot) {
        boolean posed = false;
        for (HumanoidArm arm : new HumanoidArm[]{state.mainArm.getOpposite(), state.mainArm}) {
            boolean right = arm == HumanoidArm.RIGHT;
            ItemStack stack = right ? state.rightHandItemStack : state.leftHandItemStack;
            if (!(stack.getItem() instanceof PackEngineItem item)) {
                continue;
            }
            ItemDefinition def = item.getDefinition();
            AutoThirdPerson auto = def.autoThirdPerson();
            if (auto == null) {
                continue;
            }
            AnimInstance anim = ItemAnimations.holder(item, state.id).animate(stack);
            posed |= poseHands(root, def, auto, anim, !right, xRot, yRot, 1.0F);
        }
        // A clip playing on this entity is fitted over what the held items
        // left of the arms.
        posed |= applyRig(root, state.id, state.mainArm == HumanoidArm.LEFT, xRot, yRot);
        return posed;
    }

    /** Fit whatever is playing on an entity, or fade back out what was. */
    private static boolean applyRig(HumanoidModel<?> root, int entityId, boolean off,
                                    float xRot, float yRot) {
        // off picks the left vanilla arm as the holding arm; apply passes mainArm == LEFT here, so
        // a clip always poses the main arm.
        RigPlay play = PLAYS.get(entityId);
        if (play == null) {
            return false;
        }
        ItemAnimations.Entry entry = ItemAnimations.rig(play.item, play.rig);
        AnimInstance anim = entry.animate(play.stack);
        double now = now();
        // Ended on its own rather than through stopOn, then the fade out
        // starts this tick.
        if (Double.isNaN(play.ending) && entry.controller().triggeredSequence() == null) {
            play.ending = now;
        }
        // One weight covers both fades, so the fade out starts from wherever
        // the fade in got to.
        float weight = (float) Math.min(
                Mth.clamp((now - play.started) / FADE, 0.0, 1.0),
                Double.isNaN(play.ending)
                        ? 1.0 : 1.0 - Mth.clamp((now - play.ending) / FADE, 0.0, 1.0));
        // Checked after the natural end above, so a clip that ended on its own is still shown for
        // FADE more ticks. After that the entry and its rig are dropped before anything is posed.
        if (!Double.isNaN(play.ending) && now - play.ending >= FADE) {
            PLAYS.remove(entityId);
            ItemAnimations.forgetRig(play.item, play.rig);
            return false;
        }
        ItemDefinition def = play.item.getDefinition();
        AutoThirdPerson auto = def.autoThirdPerson() != null
                ? def.autoThirdPerson() : AutoThirdPerson.DEFAULT;
        // On the tick a fresh clip starts, started equals now, so the weight is 0 and the arms are
        // left as they are.
        return weight > 0.0F && poseHands(root, def, auto, anim, off, xRot, yRot, weight);
    }

    /**
     * @param anim the animated pose, or null when there is none, in which
     *             case nothing is posed
     */
    private static boolean poseHands(HumanoidModel<?> root, ItemDefinition def,
                                     AutoThirdPerson auto, @Nullable AnimInstance anim,
                                     boolean off, float xRot, float yRot, float weight) {
        if (anim == null) {
            return false;
        }
        GeoModel model = GeoAssets.model(def.model());
        if (model == null) {
            return false;
        }
        // The bone of the hand the model holds the item in.
        int holding = model.boneIndex(auto.leftHand() ? LEFT_BONE : RIGHT_BONE);
        if (holding < 0) {
            return false;
        }
        // Bones leading to a hand keep a scale of one, so a scaled parent cannot stretch the hand
        // frames or the fists read from them.
        BonePose pose = unscaledArms(model, anim);
        // Held in the other hand than the model's, the frames are mirrored.
        boolean mirrored = off != auto.leftHand();
        boolean flip = flips(def);

        // The head rotation, applied to each arm.
        Matrix3f world = new Matrix3f().set(new Quaternionf()
                .rotationZYX(root.head.zRot, yRot, xRot * auto.followPitch()));

        Matrix4f holdingFrame = armFrame(model, pose, holding, auto.leftHand(), flip, new Matrix4f());
        ModelPart vanilla = off ? root.leftArm : root.rightArm;
        poseArm(vanilla, root.body, off, model, holdingFrame, holding, auto.leftHand(),
                flip, mirrored, world, auto.maxOffset(), weight);

        // Without a free hand bone only the holding arm is posed.
        int free = model.boneIndex(auto.leftHand() ? RIGHT_BONE : LEFT_BONE);
        if (free < 0) {
            return true;
        }
        Matrix4f freeFrame = armFrame(model, pose, free, !auto.leftHand(), flip, new Matrix4f());
        // Whether the free hand holds the item too is set by the definition,
        // or read off the model.
        float helping = weight * (auto.twoHanded() != null
                ? (auto.twoHanded() ? 1.0F : 0.0F)
                : gripWeight(model, pose, auto.hiddenBones(), holdingFrame, auto.leftHand(), freeFrame));
        // Written as a negation so that a NaN weight also skips the free arm.
        if (!(helping > 0.0F)) {
            return true;
        }

        ModelPart offVanilla = off ? root.rightArm : root.leftArm;
        // Its rest position, before it is posed.
        Vector3f natural = new Vector3f(offVanilla.x, offVanilla.y, offVanilla.z);
        poseArm(offVanilla, root.body, !off, model, freeFrame, free, !auto.leftHand(),
                flip, mirrored, world, auto.maxOffset(), helping);

        // The free fist, with the item offset, in the holding hand's frame.
        Vector3f reach = new Matrix4f(holdingFrame).invert()
                .transformPosition(freeFrame.transformPosition(fist(!auto.leftHand()), new Vector3f())
                        .add(itemOffset(auto)));
        if (mirrored) {
            reach.x = -reach.x;
        }

        // The item is scaled about the holding fist, so the point is scaled
        // about it too.
        Vector3f fist = fist(off);
        // Example: with a scale of 2 and the free fist 3 pixels from the holding fist, the point
        // ends 6 pixels away. The final *16 turns blocks into pixels.
        reach.sub(fist).mul(itemScale(model, def, auto, holding)).add(fist).mul(16.0F);
        // Carried into model space by the holding arm's pose.
        Quaternionf holdingRotation = new Quaternionf().rotationZYX(vanilla.zRot, vanilla.yRot, vanilla.xRot);
        holdingRotation.transform(reach).add(vanilla.x, vanilla.y, vanilla.z);

        reach(offVanilla, !off, reach, natural, auto.maxOffset(), helping);
        return true;
    }

    /** Drop the clips of entities that are no longer in the level. */
    public static void prune(Level level) {
        Iterator<Map.Entry<Integer, RigPlay>> it = PLAYS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, RigPlay> play = it.next();
            if (level.getEntity(play.getKey()) != null) {
                continue;
            }
            ItemAnimations.forgetRig(play.getValue().item, play.getValue().rig);
            it.remove();
        }
    }

    /** Drop every clip. */
    public static void clear() {
        // Only the map is emptied; forgetRig is not called for these rigs.
        PLAYS.clear();
    }

    private static double now() {
        // In ticks, at 20 per second, so it can be compared with FADE.
        return Blaze3D.getTime() * 20.0;
    }

    /**
     * Turn one vanilla arm the way the hand bone is turned, under the head
     * rotation, and move it by how far the bone moved from its rest pose,
     * at most {@code maxOffset}.
     */
    private static void poseArm(ModelPart arm, ModelPart body, boolean leftArm, GeoModel model,
                                Matrix4f boneFrame, int bone, boolean leftHand,
                                boolean flip, boolean mirrored, Matrix3f world,
                                float maxOffset, float weight) {
        // Normalized, so any scale left in the bone frame does not skew the arm's rotation.
        Matrix3f part = new Matrix3f().set(boneFrame.getNormalizedRotation(new Quaternionf()));
        if (mirrored) {
            mirror(part);
        }
        // Negating two columns keeps it a rotation, turned half around Z
        // into the arm's axes.
        part.m00 = -part.m00;
        part.m10 = -part.m10;
        part.m20 = -part.m20;
        part.m01 = -part.m01;
        part.m11 = -part.m11;
        part.m21 = -part.m21;

        Matrix3f target = new Matrix3f(world).mul(part);

        // The hand at rest, without the animated pose.
        Matrix4f home = armFrame(model, null, bone, leftHand, flip, new Matrix4f());
        // The bone's travel from rest, turned from blocks into pixels.
        Vector3f travel = boneFrame.getTranslation(new Vector3f()).sub(home.getTranslation(new Vector3f())).mul(16.0F);
        if (mirrored) {
            travel.x = -travel.x;
        }
        // Into the arm's axes.
        travel.set(-travel.x, -travel.y, travel.z);

        world.transform(travel);
        // Example: an offset of (3, 4, 0) pixels with maxOffset 2.5 is cut to (1.5, 2, 0), keeping
        // its direction.
        if (travel.length() > maxOffset) {
            travel.normalize(maxOffset);
        }

        Quaternionf goal = new Quaternionf().setFromNormalized(target);

        // While fading, blend from the arm's current rotation.
        if (weight < 1.0F) {
            Quaternionf from = new Quaternionf().rotationZYX(arm.zRot, arm.yRot, arm.xRot);
            goal = from.slerp(goal, weight);
        }

        // Kept out of the torso at the position the arm is moved to.
        clearTorso(goal, body, leftArm, arm.x + travel.x * weight, arm.y + travel.y * weight, arm.z + travel.z * weight);

        Vector3f rotation = eulerZyx(new Matrix3f().set(goal));
        arm.xRot = rotation.x;
        arm.yRot = rotation.y;
        arm.zRot = rotation.z;
        // Added to the arm's current position, not set, so the clip pass in apply moves the arm on
        // top of whatever a held item moved it by.
        arm.x += travel.x * weight;
        arm.y += travel.y * weight;
        arm.z += travel.z * weight;
    }

    /**
     * Lead the free hand to {@code target}: the shoulder is moved along the
     * arm, at most {@code maxOffset} from {@code natural}, and the arm is
     * turned to point at it.
     */
    private static void reach(ModelPart socket, boolean leftArm, Vector3f target, Vector3f natural,
                              float maxOffset, float weight) {
        Quaternionf pose = new Quaternionf().rotationZYX(socket.zRot, socket.yRot, socket.xRot);
        // The fist relative to the shoulder, in pixels, under the arm's current rotation. Its
        // length is about 10.05.
        Vector3f hand = pose.transform(new Vector3f(leftArm ? 1 : -1, 10, 0));

        Vector3f shoulder = new Vector3f(socket.x, socket.y, socket.z);

        Vector3f stretch = new Vector3f(target).sub(shoulder);
        // Guards the normalizations below against a zero vector.
        if (stretch.lengthSquared() < 1e-4F) {
            return;
        }
        // The shoulder moves only along the arm, by what the arm is short of
        // the target, within maxOffset of its rest position.
        float along = stretch.length() - hand.length();
        Vector3f reach = new Vector3f(stretch).normalize(along).add(shoulder).sub(natural);
        if (reach.length() > maxOffset) {
            reach.normalize(maxOffset);
        }
        shoulder.set(natural).add(reach);

        stretch.set(target).sub(shoulder);
        if (stretch.lengthSquared() < 1e-4F) {
            return;
        }

        // Turn the arm from where the hand is to where the target is.
        Quaternionf aim = new Quaternionf()
                .rotationTo(hand.normalize(), stretch.normalize())
                .mul(pose);
        if (weight < 1.0F) {
            aim = new Quaternionf(pose).slerp(aim, weight);
        }
        Vector3f rotation = eulerZyx(new Matrix3f().set(aim));
        socket.xRot = rotation.x;
        socket.yRot = rotation.y;
        socket.zRot = rotation.z;
        // The rotation aims from the fully moved shoulder, while the position is only blended by
        // weight.
        socket.x = Mth.lerp(weight, socket.x, shoulder.x);
        socket.y = Mth.lerp(weight, socket.y, shoulder.y);
        socket.z = Mth.lerp(weight, socket.z, shoulder.z);
    }

    /**
     * Turn the arm about the shoulder until none of the points sampled along
     * it is inside the torso box.
     *
     * <p>Each of up to three passes turns the deepest point out through the
     * torso's face at {@code -TORSO_Z}.
     *
     * @param torso the body part the box belongs to
     * @param leftArm whether it is the left arm
     * @param px    the shoulder's x
     * @param py    the shoulder's y
     * @param pz    the shoulder's z
     */
    private static void clearTorso(Quaternionf rotation, ModelPart torso, boolean leftArm,
                                   float px, float py, float pz) {
        // Into the torso's own space.
        Quaternionf intoTorso = new Quaternionf()
                .rotationZYX(torso.zRot, torso.yRot, torso.xRot)
                .conjugate();
        Vector3f shoulder = new Vector3f(px, py, pz);
        Vector3f hand = new Vector3f();
        Vector3f torsoIn = new Vector3f();

        for (int pass = 0; pass < 3; pass++) {
            float worst = 0.0F;
            Vector3f inward = null;
            Vector3f repel = null;

            // Five points, 2 to 10 pixels down the arm, each offset one pixel sideways like the
            // fist.
            for (float reach = 2.0F; reach <= 10.0F; reach += 2.0F) {
                rotation.transform(hand.set(leftArm ? 1 : -1, reach, 0));
                // Into the torso's own space, where its box is axis aligned.
                torsoIn.set(hand).add(shoulder).sub(torso.x, torso.y, torso.z);
                intoTorso.transform(torsoIn);

                // Outside the box.
                if (torsoIn.y <= 0 || torsoIn.y >= 12
                        || Math.abs(torsoIn.x) >= TORSO_X) {
                    continue;
                }
                // Only the front face bounds z. Any sampled point behind it, within the x and y of
                // the box, counts as inside, and its depth is measured from that face.
                float depth = torsoIn.z + TORSO_Z;
                if (depth <= worst) {
                    continue;
                }
                worst = depth;
                inward = new Vector3f(hand);

                // The same point on the front face, back out of the torso's
                // space and relative to the shoulder.
                Vector3f outOfTorso = intoTorso.transformInverse(
                        new Vector3f(torsoIn.x, torsoIn.y, -TORSO_Z));
                repel = outOfTorso.add(torso.x, torso.y, torso.z).sub(shoulder);
            }
            if (inward == null) {
                return;
            }
            // This changes the caller's quaternion in place; poseArm reads its goal back after
            // this call. Three passes may still leave a point inside.
            rotation.premul(new Quaternionf().rotationTo(inward.normalize(), repel.normalize()));
        }
    }

    /**
     * Wraps a pose so the bones leading to either hand bone keep a scale of
     * one.
     */
    public static BonePose unscaledArms(GeoModel model, BonePose pose) {
        // Marks each hand bone and every ancestor up to its root. A missing hand bone, with index
        // -1, marks nothing. Cached per model and dropped once the model is unreachable.
        boolean[] on = ARM_CHAINS.computeIfAbsent(model, m -> {
            boolean[] chain = new boolean[m.boneCount()];
            for (String name : new String[]{LEFT_BONE, RIGHT_BONE}) {
                for (int i = m.boneIndex(name); i >= 0; i = m.bone(i).parent) {
                    chain[i] = true;
                }
            }
            return chain;
        });
        return new ArmPose(pose, on);
    }

    private record ArmPose(BonePose base, boolean[] chain) implements BonePose {
        @Override public float rotX(int bone) { return base.rotX(bone); }
        @Override public float rotY(int bone) { return base.rotY(bone); }
        @Override public float rotZ(int bone) { return base.rotZ(bone); }
        @Override public float posX(int bone) { return base.posX(bone); }
        @Override public float posY(int bone) { return base.posY(bone); }
        @Override public float posZ(int bone) { return base.posZ(bone); }
        @Override public float scaleX(int bone) { return chain[bone] ? 1.0F : base.scaleX(bone); }
        @Override public float scaleY(int bone) { return chain[bone] ? 1.0F : base.scaleY(bone); }
        @Override public float scaleZ(int bone) { return chain[bone] ? 1.0F : base.scaleZ(bone); }
    }

    /**
     * How much the free hand holds the item, from how close its fist is to
     * the holding fist or to a part of the item, whichever is more.
     *
     * @param holding the holding hand's frame
     */
    private static float gripWeight(GeoModel model, BonePose pose, List<String> hidden,
                                    Matrix4f holding, boolean leftHand, Matrix4f free) {
        Vector3f lead = holding.transformPosition(fist(leftHand), new Vector3f());
        Vector3f palm = free.transformPosition(fist(!leftHand), new Vector3f());
        // Example: fists 9 pixels apart give (11 - 9) / 4 = 0.5. At 7 pixels or closer the item
        // distance is not computed at all.
        float hands = Mth.clamp((GRIP_FAR - lead.distance(palm) * 16.0F) / (GRIP_FAR - GRIP_NEAR), 0.0F, 1.0F);
        if (hands >= 1.0F) {
            return 1.0F;
        }
        float item = itemDistance(model, pose, hidden, palm);
        // Example: 3.5 pixels from a part gives (4.5 - 3.5) / 2 = 0.5. With no part found the
        // distance is infinite and this is 0.
        float onItem = Mth.clamp((ITEM_FAR - item) / (ITEM_FAR - ITEM_NEAR), 0.0F, 1.0F);
        return Math.max(hands, onItem);
    }

    public static float itemDistance(GeoModel model, BonePose pose, List<String> hidden,
                                      Vector3f point) {
        float[] best = {Float.MAX_VALUE};
        PoseStack stack = new PoseStack();
        for (int root : model.roots()) {
            nearest(stack, model, root, pose, hidden, point, best);
        }
        // Float.MAX_VALUE * 16 overflows to infinity when no cube was reached.
        return best[0] * 16.0F;
    }

    private static void nearest(PoseStack stack, GeoModel model, int bone, BonePose pose,
                                 List<String> hidden, Vector3f point, float[] best) {
        GeoBone node = model.bone(bone);
        // Returning before the recursion also skips every child of a hand bone or a hidden bone.
        if (node.name.equals(LEFT_BONE) || node.name.equals(RIGHT_BONE) || hidden.contains(node.name)) {
            return;
        }
        stack.pushPose();
        GeoMeshRenderer.prepMatrixForBone(stack, node, pose);
        // A bone that is never rendered adds no cubes, but its children are still searched.
        if (!node.neverRender) {
            Vector3f local = new Vector3f();
            for (GeoCube cube : node.cubes) {
                stack.pushPose();
                // Rotated about its own pivot.
                stack.translate(cube.pivotX / 16.0F, cube.pivotY / 16.0F, cube.pivotZ / 16.0F);
                stack.mulPose(Axis.ZP.rotation(cube.rotZ));
                stack.mulPose(Axis.YP.rotation(cube.rotY));
                stack.mulPose(Axis.XP.rotation(cube.rotX));
                stack.translate(-cube.pivotX / 16.0F, -cube.pivotY / 16.0F, -cube.pivotZ / 16.0F);
                Matrix4f into = new Matrix4f(stack.last().pose());
                stack.popPose();
                // A zero scale leaves the matrix singular, so it cannot be inverted and the cube
                // is passed over.
                if (Math.abs(into.determinant()) < 1.0e-9F) {
                    continue;
                }
                // Into the cube's own axis aligned frame, so the distance to
                // the box is the distance to the part.
                into.invert().transformPosition(point, local);
                float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
                for (GeoQuad quad : cube.quads) {
                    if (quad == null) {
                        continue;
                    }
                    // Twelve floats per quad are four vertices of x, y and z; v % 3 picks the
                    // axis.
                    for (int v = 0; v < 12; v++) {
                        box[v % 3] = Math.min(box[v % 3], quad.positions[v]);
                        box[3 + v % 3] = Math.max(box[3 + v % 3], quad.positions[v]);
                    }
                }
                // Per axis, the distance outside the box, or 0 inside it, so a point inside the
                // cube scores 0.
                float dx = Math.max(Math.max(box[0] - local.x, local.x - box[3]), 0.0F);
                float dy = Math.max(Math.max(box[1] - local.y, local.y - box[4]), 0.0F);
                float dz = Math.max(Math.max(box[2] - local.z, local.z - box[5]), 0.0F);
                best[0] = Math.min(best[0], (float) Math.sqrt(dx * dx + dy * dy + dz * dz));
            }
        }
        int kids = node.childCount();
        for (int i = 0; i < kids; i++) {
            nearest(stack, model, node.child(i), pose, hidden, point, best);
        }
        stack.popPose();
    }

    /**
     * What to scale the item by: the fixed scale, or the vanilla arm's length
     * over the hand bone's, capped so the item is at most
     * {@code maxItemLength} long.
     */
    public static float itemScale(GeoModel model, ItemDefinition def, AutoThirdPerson auto,
                                  int bone) {
        // A fixed scale ignores the model's size and maxItemLength.
        if (!auto.autoScale()) {
            return auto.itemScale() * auto.itemScaleFactor();
        }
        // The hand bone's first cube is taken as the model's arm.
        GeoBone forearm = model.bone(bone);
        // Example: a first cube 6 pixels tall gives heldAt 2. If the item is 20 pixels at rest and
        // maxItemLength is 30, its length of 40 cuts heldAt to 2 * 30 / 40 = 1.5. With no cubes 12
        // is assumed, giving 1.
        float declared = forearm.cubes.length == 0 ? 12.0F : (float) forearm.cubes[0].sizeY;
        float heldAt = declared > 0.0F ? 12.0F / declared : 1.0F;
        float length = restLength(model, def) * heldAt;
        if (length > auto.maxItemLength()) {
            heldAt = heldAt * auto.maxItemLength() / length;
        }
        return heldAt * auto.itemScaleFactor();
    }

    /** The item offset with x mirrored, in blocks. */
    public static Vector3f itemOffset(AutoThirdPerson auto) {
        float[] o = auto.itemOffset();
        // x is negated because the frames use the opposite x direction to the definition.
        return new Vector3f(-o[0], o[1], o[2]).div(16.0F);
    }

    /** The fist in the hand's frame, in blocks. */
    public static Vector3f fist(boolean leftHand) {
        // One pixel to the side and ten down the arm, the same point poseArm and reach use for the
        // fist.
        return new Vector3f(leftHand ? 1 : -1, 10, 0).div(16.0F);
    }

    /** Whether the arm frames are flipped, for a model with a camera bone. */
    public static boolean flips(ItemDefinition def) {
        return def.hasCameraBone() && def.flipArms();
    }

    /**
     * The hand bone's frame, moved onto the arm, under {@code pose}, or at
     * rest when it is null.
     */
    public static Matrix4f armFrame(GeoModel model, @Nullable BonePose pose, int bone,
                                    boolean leftHand, boolean flip, Matrix4f into) {
        PoseStack chain = new PoseStack();
        chain(chain, model, bone, pose);

        GeoBone node = model.bone(bone);
        float width = node.cubes.length == 0 ? 4.0F : (float) node.cubes[0].sizeX;
        // Example: a cube 4 wide in the left hand gives sideX 1, so the frame is moved -1/16 of a
        // block in x.
        float sideX = leftHand ? -1.0F + width / 2.0F : 1.0F - width / 2.0F;
        chain.translate(-sideX / 16.0F, 0.078125F, 0.0F);
        // Flipped frames are raised 8 pixels at the pivot and then turned half around X.
        chain.translate(node.pivotX / 16.0F, (node.pivotY + (flip ? 8.0F : 0.0F)) / 16.0F, node.pivotZ / 16.0F);
        if (flip) {
            chain.mulPose(Axis.XP.rotation((float) Math.PI));
        }
        return into.set(chain.last().pose());
    }

    /** Applies the bone and its parents, root first. */
    private static void chain(PoseStack stack, GeoModel model, int bone, @Nullable BonePose pose) {
        GeoBone b = model.bone(bone);
        if (b.parent >= 0) {
            chain(stack, model, b.parent, pose);
        }
        GeoMeshRenderer.prepMatrixForBone(stack, b, pose);
    }

    /**
     * The item's longest extent at rest, in pixels, over every vertex,
     * without the hand bones and the hidden bones. Cached per model.
     */
    public static float restLength(GeoModel model, ItemDefinition def) {
        // The cache is keyed by the model alone, so the hidden bones of the first definition
        // measured decide the bounds for every later call with that model.
        float[] bounds = BOUNDS.get(model);
        if (bounds == null) {
            bounds = new float[]{Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            List<String> hidden = def.autoThirdPerson() == null
                    ? List.of()
                    : def.autoThirdPerson().hiddenBones();
            PoseStack stack = new PoseStack();
            for (int root : model.roots()) {
                measure(stack, model, root, hidden, bounds);
            }
            BOUNDS.put(model, bounds);
        }
        float length = Math.max(bounds[3] - bounds[0], Math.max(bounds[4] - bounds[1], bounds[5] - bounds[2]));
        // With no vertices, max stays below min, the extent is not positive, and 0 is returned.
        return length > 0 ? length * 16.0F : 0.0F;
    }

    private static void measure(PoseStack stack, GeoModel model, int bone, List<String> hidden,
                                float[] bounds) {
        GeoBone node = model.bone(bone);
        if (node.name.equals(LEFT_BONE) || node.name.equals(RIGHT_BONE) || hidden.contains(node.name)) {
            return;
        }
        stack.pushPose();
        // Measured at rest; no animation is applied.
        GeoMeshRenderer.prepMatrixForBone(stack, node, (BonePose) null);
        if (!node.neverRender) {
            for (GeoCube cube : node.cubes) {
                stack.pushPose();
                stack.translate(cube.pivotX / 16.0F, cube.pivotY / 16.0F, cube.pivotZ / 16.0F);
                stack.mulPose(Axis.ZP.rotation(cube.rotZ));
                stack.mulPose(Axis.YP.rotation(cube.rotY));
                stack.mulPose(Axis.XP.rotation(cube.rotX));
                stack.translate(-cube.pivotX / 16.0F, -cube.pivotY / 16.0F, -cube.pivotZ / 16.0F);
                Matrix4f to = stack.last().pose();
                Vector4f p = new Vector4f();
                for (GeoQuad quad : cube.quads) {
                    if (quad == null) {
                        continue;
                    }
                    float[] v = quad.positions;
                    for (int i = 0; i < 4; i++) {
                        to.transform(v[i * 3], v[i * 3 + 1], v[i * 3 + 2], 1.0F, p);
                        bounds[0] = Math.min(bounds[0], p.x);
                        bounds[1] = Math.min(bounds[1], p.y);
                        bounds[2] = Math.min(bounds[2], p.z);
                        bounds[3] = Math.max(bounds[3], p.x);
                        bounds[4] = Math.max(bounds[4], p.y);
                        bounds[5] = Math.max(bounds[5], p.z);
                    }
                }
                stack.popPose();
            }
        }
        int kids = node.childCount();
        for (int i = 0; i < kids; i++) {
            measure(stack, model, node.child(i), hidden, bounds);
        }
        stack.popPose();
    }

    // Mirrors a rotation across the YZ plane by negating the off-diagonal
    // entries of its x row and column.
    public static void mirror(Matrix3f m) {
        m.m10 = -m.m10;
        m.m20 = -m.m20;
        m.m01 = -m.m01;
        m.m02 = -m.m02;
    }

    // The ZYX euler angles of a rotation matrix, as a ModelPart takes them.
    private static Vector3f eulerZyx(Matrix3f m) {
        float sinYaw = Mth.clamp(-m.m02, -1.0F, 1.0F);
        float yaw = (float) Math.asin(sinYaw);
        // Near a yaw of ±90 degrees, x and z turn about the same axis. There x is set to 0 and the
        // whole remaining turn goes to z.
        if (Math.abs(m.m02) < 0.99999F) {
            return new Vector3f((float) Math.atan2(m.m12, m.m22), yaw, (float) Math.atan2(m.m01, m.m00));
        }
        return new Vector3f(0.0F, yaw, (float) Math.atan2(-m.m10, m.m11));
    }
}
