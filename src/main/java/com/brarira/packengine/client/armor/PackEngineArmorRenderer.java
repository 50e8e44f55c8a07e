/*
 * Each render call builds a short-lived instance for one stack. A buffer-less walk first fixes
 * every bone's mask and captures hook poses. The submitted callback then walks again into the
 * collector's buffer, reusing those masks. The bone callback reattaches worn armour: a part bone's
 * matrix is reset to the wearer's posed part, captured in the constructor, and partOf passes that
 * part down to descendant bones. Hooks may swap the texture, wrap the buffer, move bones, decide
 * visibility and draw afterwards; drawIcon does one walk into a plain buffer.
 */
package com.brarira.packengine.client.armor;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.brarira.packengine.api.PackEngineArmorClientApi;
import com.brarira.packengine.client.geo.GeoAssets;
import com.brarira.packengine.client.geo.GeoMeshRenderer;
import com.brarira.packengine.common.armor.PackEngineArmorItem;
import com.brarira.packengine.engine.anim.AnimInstance;
import com.brarira.packengine.engine.geo.GeoBone;
import com.brarira.packengine.engine.geo.GeoModel;
import com.brarira.packengine.pack.definition.ArmorDefinition;
import com.brarira.packengine.pack.definition.ArmorDefinition.Part;
import com.brarira.packengine.pack.definition.BakedIcon;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Draws a Geo armor model, worn or as its item icon. Worn, the bones named for a body part ride
 * the wearer's matching {@link HumanoidModel} part; the icon stands at rest.
 *
 * <p>Called in the humanoid model's space (y down, origin 1.5 blocks above the feet, as
 * {@link ArmorIcons#applyView} sets up too); the Geo model is drawn under it in its own space (y up,
 * feet at 0).
 *
 * <p>One instance per draw, carrying what its bone hook reads. The model is walked twice: once in
 * the live stack, working out which bones show and the poses the hooks draw against, then again
 * when the collector draws the geometry.
 */
public final class PackEngineArmorRenderer {

    /** A Geo part bone: the index of the wearer's part it rides (see rides) and the part it belongs to. */
    private record PartBone(int limb, Part part) {}

    /**
     * limb indexes rides, in the constructor's order: head, body, right arm, left arm, right leg,
     * left leg. part is what renderAs is compared with.
     */
    private static final PartBone HEAD = new PartBone(0, Part.HEAD);
    private static final PartBone BODY = new PartBone(1, Part.CHEST);
    /**
     * Arms belong to CHEST, so a chestplate drawn as CHEST shows its arm bones.
     */
    private static final PartBone RIGHT_ARM = new PartBone(2, Part.CHEST);
    private static final PartBone LEFT_ARM = new PartBone(3, Part.CHEST);
    private static final PartBone RIGHT_LEG = new PartBone(4, Part.LEGS);
    private static final PartBone LEFT_LEG = new PartBone(5, Part.LEGS);
    // Boots ride the legs but belong to the feet.
    private static final PartBone RIGHT_BOOT = new PartBone(4, Part.FEET);
    private static final PartBone LEFT_BOOT = new PartBone(5, Part.FEET);

    /** The player-part bone names of {@link SkinLayers}' table. */
    private static final Map<String, PartBone> PART_BONES = Map.ofEntries(
            Map.entry("bipedHead", HEAD), Map.entry("armorHead", HEAD),
            Map.entry("bipedBody", BODY), Map.entry("armorBody", BODY),
            Map.entry("bipedRightArm", RIGHT_ARM), Map.entry("armorRightArm", RIGHT_ARM),
            Map.entry("bipedLeftArm", LEFT_ARM), Map.entry("armorLeftArm", LEFT_ARM),
            Map.entry("bipedRightLeg", RIGHT_LEG), Map.entry("armorRightLeg", RIGHT_LEG),
            Map.entry("armorRightBoot", RIGHT_BOOT), Map.entry("bipedLeftLeg", LEFT_LEG),
            Map.entry("armorLeftLeg", LEFT_LEG), Map.entry("armorLeftBoot", LEFT_BOOT));

    /** Shared by every draw callback, like PackEngineItemRenderer's: render takes a PoseStack. */
    private static final PoseStack DRAW_STACK = new PoseStack();

    private final ArmorDefinition definition;
    private final ItemStack stack;
    @Nullable
    private final LivingEntity entity;
    private final GeoModel model;
    @Nullable
    private final AnimInstance anim;
    /**
     * The part this draw shows; BODY shows every part.
     */
    private final Part renderAs;
    /** The baked icon's options; null when drawing worn armor. */
    @Nullable
    private final BakedIcon icon;
    /**
     * Each wearer part's frame, turned to the Geo model's axes: head, body, right arm, left arm,
     * right leg, left leg. Null without a wearer's model.
     */
    @Nullable
    private final PoseStack.Pose[] rides;
    /** Each bone's part bone: its own entry, else its nearest part-bone ancestor's, else null. */
    private final PartBone[] partOf;
    /** Each bone's HIDE_* mask, worked out on the first walk and kept for the draw. */
    private final int[] masks;
    /**
     * False until the first walk ends. After that, bone reuses masks and captures no poses, so
     * every draw uses the first walk's visibility.
     */
    private boolean measured;
    /** The humanoid model's space of the walk under way; the rides go on top of it. */
    private final Matrix4f basePose = new Matrix4f();
    private final Matrix3f baseNormal = new Matrix3f();
    /** Bone poses for the hooks' afterRender, filled by the first walk; null without hooks. */
    @Nullable
    private Map<String, ArmorBonePose> poses;

    private PackEngineArmorRenderer(ArmorDefinition definition, ItemStack stack, @Nullable LivingEntity entity,
                                    GeoModel model, @Nullable AnimInstance anim, Part renderAs,
                                    @Nullable HumanoidModel<?> parent, boolean icon) {
        this.definition = definition;
        this.stack = stack;
        this.entity = entity;
        this.model = model;
        this.anim = anim;
        this.renderAs = renderAs;
        // Armor without a baked icon uses the defaults, as ArmorIcons does.
        this.icon = !icon ? null : definition.bakedIcon() != null ? definition.bakedIcon() : BakedIcon.DEFAULT;
        // Both arrays are indexed by bone index and sized to the model.
        this.partOf = new PartBone[model.boneCount()];
        this.masks = new int[model.boneCount()];
        // Without a parent model, rides stays null and no bone is reattached, so the model draws
        // in its own rest hierarchy.
        if (parent == null) {
            this.rides = null;
            return;
        }
        ModelPart[] parts = {parent.head, parent.body, parent.rightArm, parent.leftArm, parent.rightLeg, parent.leftLeg};
        this.rides = new PoseStack.Pose[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // Taken now: by the time the collector draws, the parts may be posed for another entity.
            PoseStack ride = new PoseStack();
            parts[i].translateAndRotate(ride);
            // The part's frame is y down like the model's; the Geo bones under it are y up.
            ride.scale(-1.0F, -1.0F, 1.0F);
            // Only the final pose is kept; the stack is dropped.
            rides[i] = ride.last();
        }
    }

    /** Null when the stack is no pack armor or its model is missing, so nothing is drawn. */
    @Nullable
    private static PackEngineArmorRenderer of(ItemStack stack, @Nullable LivingEntity entity, Part renderAs,
                                              @Nullable HumanoidModel<?> parent, boolean animate, boolean icon) {
        // Any item that is not a PackEngineArmorItem draws nothing, so callers need not check the
        // type.
        if (!(stack.getItem() instanceof PackEngineArmorItem item)) {
            return null;
        }
        GeoModel model = GeoAssets.model(item.definition().model());
        if (model == null) {
            return null;
        }
        // Animation clocks are kept per wearer, so armor with no wearer stands at rest.
        AnimInstance anim = animate && entity != null ? ArmorAnimations.animate(item, stack, entity, model) : null;
        return new PackEngineArmorRenderer(item.definition(), stack, entity, model, anim, renderAs, parent, icon);
    }

    /** Armor worn over {@code parent}, the wearer's model as posed for this frame. */
    public static void renderWorn(ItemStack stack, @Nullable LivingEntity wearer, Part renderAs,
                                  HumanoidModel<?> parent, HumanoidRenderState state, PoseStack poseStack,
                                  SubmitNodeCollector collector, int light) {
        // The parts already carry the state's pose; the wearer was read out of the state by the
        // caller.
        render(stack, wearer, renderAs, parent, stack.hasFoil(), true, poseStack, collector, light, false);
    }

    /**
     * Submits the armor's geometry, and a glint over it with {@code hasFoil}. {@code entity} and
     * {@code parent} are the wearer and their model, both null for an icon; {@code animate} plays
     * the armor's animation, which needs a wearer. {@code icon} applies the baked icon's hidden
     * bones and hide_arms.
     */
    public static void render(ItemStack stack, @Nullable LivingEntity entity, Part renderAs,
                              @Nullable HumanoidModel<?> parent, boolean hasFoil, boolean animate,
                              PoseStack poseStack, SubmitNodeCollector collector, int light, boolean icon) {
        PackEngineArmorRenderer draw = of(stack, entity, renderAs, parent, animate, icon);
        if (draw == null) {
            return;
        }
        ArmorDefinition definition = draw.definition;
        Identifier texture = definition.texture();
        // Texture hooks are chained in order, each receiving the texture the previous hook
        // returned.
        for (ArmorRenderHook hook : PackEngineArmorClientApi.renderHooks()) {
            texture = hook.texture(definition, stack, entity, texture);
        }
        // Hooks draw against the poses afterwards, in the live stack's space.
        draw.poses = PackEngineArmorClientApi.renderHooks().isEmpty() ? null : new HashMap<>();
        // The buffer-less walk runs only the bone callback, filling partOf, masks and poses before
        // anything is submitted.
        draw.walk(poseStack, null, light);

        // With foil the collector gets this callback twice, once for the texture and once for the
        // glint. Each run rewraps the buffer through the hooks and walks with the stored masks.
        SubmitNodeCollector.CustomGeometryRenderer geometry = (drawPose, vc) -> {
            for (ArmorRenderHook hook : PackEngineArmorClientApi.renderHooks()) {
                vc = hook.buffer(definition, stack, entity, vc);
            }
            // The collector's pose overwrites the shared stack's top entry instead of being
            // pushed. walk pushes and pops evenly, so the stack never grows.
            DRAW_STACK.last().set(drawPose);
            draw.walk(DRAW_STACK, vc, light);
        };
        // Both submissions take poseStack as it stands now. entityTranslucent lets the texture's
        // alpha show through.
        collector.submitCustomGeometry(poseStack, RenderTypes.entityTranslucent(texture), geometry);
        if (hasFoil) {
            collector.submitCustomGeometry(poseStack, RenderTypes.entityGlint(), geometry);
        }
        // poses is null when no hooks existed before the walk, so afterRender runs only when poses
        // were captured.
        if (draw.poses != null) {
            for (ArmorRenderHook hook : PackEngineArmorClientApi.renderHooks()) {
                hook.afterRender(definition, stack, entity, draw.poses, collector, light);
            }
        }
    }

    /**
     * The icon {@link #render} draws, straight into {@code buffer} with no collector: how
     * {@link ArmorIcons} measures it.
     */
    public static void drawIcon(ItemStack stack, Part renderAs, PoseStack poseStack, VertexConsumer buffer) {
        // No wearer, no parent model, no animation and icon options on: the icon shows the model
        // at rest, with the baked hidden bones applied.
        PackEngineArmorRenderer draw = of(stack, null, renderAs, null, false, true);
        if (draw != null) {
            draw.walk(poseStack, buffer, 0);
        }
    }

    /** One walk of the model; with no buffer only the bone hook runs. */
    private void walk(PoseStack poseStack, @Nullable VertexConsumer buffer, int light) {
        // The incoming pose is saved before pushing, so bone can rebuild a ride from the caller's
        // space however deep the Geo hierarchy goes.
        basePose.set(poseStack.last().pose());
        baseNormal.set(poseStack.last().normal());
        poseStack.pushPose();
        // Into Geo space: 1.5 blocks down to the feet, then y up. Example: the head pivot at y 24
        // lands at the model's origin.
        poseStack.translate(0.0F, 1.5F, 0.0F);
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        GeoMeshRenderer.render(model, anim, poseStack, buffer, light, OverlayTexture.NO_OVERLAY,
                1.0F, 1.0F, 1.0F, 1.0F, this::bone);
        poseStack.popPose();
        // Set only when a whole walk has finished, so every bone is measured in the first walk
        // before masks are reused.
        measured = true;
    }

    private int bone(GeoModel model, int index, PoseStack pose) {
        GeoBone bone = model.bone(index);
        // partOf[bone.parent] is read here, so a bone's parent must be visited before the bone
        // within a walk.
        PartBone own = PART_BONES.get(bone.name);
        PartBone inherited = bone.parent < 0 ? null : partOf[bone.parent];
        // Example: a bone under armorLeftBoot inherits LEFT_BOOT, so renderAs FEET shows it
        // although it rides limb 5, the left leg.
        partOf[index] = own != null ? own : inherited;
        // A part bone under another of the same part already rides with it.
        if (rides != null && own != null && (inherited == null || inherited.limb() != own.limb())) {
            // The bone's Geo parents are dropped: its pivot goes to the part's, and it turns with it.
            PoseStack.Pose ride = rides[own.limb()];
            // The matrix is replaced rather than multiplied onto the Geo parents: the caller's
            // space, then the wearer part's frame.
            pose.last().pose().set(basePose).mul(ride.pose());
            pose.last().normal().set(baseNormal).mul(ride.normal());
            // Moves back by the bone's pivot at 16 pixels per block, so the pivot lands on the
            // part's pivot; a pivot of (0, 24, 0) shifts by (0, -1.5, 0).
            pose.translate(-bone.pivotX / 16.0F, -bone.pivotY / 16.0F, -bone.pivotZ / 16.0F);
            // The bone's own rotation, plus animation when anim is set, still applies on top of
            // the ride.
            GeoMeshRenderer.prepMatrixForBone(pose, bone, anim);
        }
        // Bone hooks run on every walk, the draw walks included, so what they change reaches the
        // geometry.
        for (ArmorRenderHook hook : PackEngineArmorClientApi.renderHooks()) {
            hook.bone(definition, model, index, pose);
        }
        if (!measured) {
            if (poses != null) {
                // Captured after the hooks have moved the bone, in the live stack's space of the
                // first walk.
                poses.put(bone.name, ArmorBonePose.capture(pose, bone));
            }
            // Decided once per instance, so a hook whose answer changes takes effect only at the
            // next render call.
            masks[index] = visibility(bone.name, partOf[index]);
        }
        return masks[index];
    }

    /**
     * Example: with renderAs CHEST, a RIGHT_ARM bone is VISIBLE because arms belong to CHEST, and
     * a RIGHT_LEG bone gets HIDE_CUBES.
     */
    private int visibility(String name, @Nullable PartBone part) {
        // The first hook tracking the bone with an opinion wins over the definition's lists.
        Boolean hidden = null;
        for (ArmorRenderHook hook : PackEngineArmorClientApi.renderHooks()) {
            if (hook.trackedBones(definition).contains(name)) {
                hidden = hook.hidden(definition, stack, entity, name);
                // A tracking hook that answers null passes the choice on to the next hook.
                if (hidden != null) {
                    break;
                }
            }
        }
        if (hidden == null) {
            // With no hook answer, the definition's hidden bones always hide. The baked icon's
            // hidden bones and hide_arms apply only to icons, and hide_arms only to bones in the
            // arm parts.
            hidden = definition.hiddenBones().contains(name) || icon != null && (icon.hiddenBones().contains(name)
                    || icon.hideArms() && (part == RIGHT_ARM || part == LEFT_ARM));
        }
        if (hidden) {
            // A hidden bone gets HIDE whatever renderAs is.
            return GeoMeshRenderer.HIDE;
        }
        // BODY draws every part. A bone of another part keeps its children, which may belong to
        // this one (boots under a leg bone); bones outside every part always draw.
        return part == null || renderAs == Part.BODY || part.part() == renderAs
                ? GeoMeshRenderer.VISIBLE : GeoMeshRenderer.HIDE_CUBES;
    }
}
