/*
 * Renders items whose geometry comes from a pack model, with one cached renderer per item. SPECIAL
 * receives the RenderArgs built by the item model and calls submit, which takes one of two paths.
 * Third-person hands with autoThirdPerson and an arm-proxy bone go through submitInHand, which
 * places the model by that bone. Every other context is offset into the item's block space,
 * animated and submitted as custom geometry. In first person a bone walk also draws the local
 * player's skin arm at the proxy bones and passes the camera bone's rotation to
 * CameraAnimationState.
 */
package com.brarira.packengine.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.brarira.packengine.client.CameraAnimationState;
import com.brarira.packengine.client.anim.ItemAnimations;
import com.brarira.packengine.client.anim.ThirdPersonArms;
import com.brarira.packengine.client.armor.IconBounds;
import com.brarira.packengine.client.geo.GeoAssets;
import com.brarira.packengine.client.geo.GeoMeshRenderer;
import com.brarira.packengine.common.item.PackEngineItem;
import com.brarira.packengine.engine.anim.AnimInstance;
import com.brarira.packengine.engine.anim.BonePose;
import com.brarira.packengine.engine.geo.GeoBone;
import com.brarira.packengine.engine.geo.GeoModel;
import com.brarira.packengine.pack.definition.AutoThirdPerson;
import com.brarira.packengine.pack.definition.ItemDefinition;

import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.OutputTarget;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class PackEngineItemRenderer {

    /**
     * Bones with these names are arm proxies: they are never drawn as item geometry, and in first
     * person they mark where the player's arm goes.
     */
    public static final String LEFT_BONE = "left_hand";
    public static final String RIGHT_BONE = "right_hand";

    public record RenderArgs(PackEngineItem item, ItemStack stack, ItemDisplayContext context,
                             int holder) {
    }

    /**
     * extractArgument returns null and getExtents adds nothing; the arguments come from the item
     * model's layer and the extents from the layer's own supplier. Null arguments draw nothing.
     */
    public static final SpecialModelRenderer<RenderArgs> SPECIAL = new SpecialModelRenderer<>() {
        @Override
        public void submit(@Nullable RenderArgs args, PoseStack pose,
                           SubmitNodeCollector collector, int packedLight,
                           int packedOverlay, boolean hasFoil, int outlineColor) {
            if (args != null) {
                of(args.item()).submit(args, pose, collector, packedLight, hasFoil);
            }
        }

        @Override
        public void getExtents(Consumer<Vector3fc> output) {
        }

        @Override
        @Nullable
        public RenderArgs extractArgument(ItemStack stack) {
            return null;
        }
    };

    /**
     * Model units are sixteenths of a block; for example, a pivot of 8 becomes 0.5.
     */
    private static final float BEDROCK_TO_BLOCKS = 1F / 16F;

    /**
     * Keyed by identity, so each item instance gets its own renderer; nothing here removes
     * entries.
     */
    private static final Map<PackEngineItem, PackEngineItemRenderer> RENDERERS = new IdentityHashMap<>();

    /**
     * Shared scratch stack: each geometry callback overwrites its top pose with the pose it is
     * given before rendering.
     */
    private static final PoseStack DRAW_STACK = new PoseStack();

    private final PackEngineItem item;
    private final Set<String> hiddenBones = new HashSet<>();

    /**
     * The bounds cache is keyed on the model object and is recomputed only when GeoAssets returns
     * a different instance.
     */
    private GeoModel boundsModel;
    private Vector3fc[] bounds;

    private final GeoMeshRenderer.BoneHook drawHook = this::visibility;

    /**
     * collector, anim and packedLight are set just before the first-person walk for
     * firstPersonHook to read. collector and anim are cleared afterwards, but packedLight is not.
     */
    private SubmitNodeCollector collector;
    private AnimInstance anim;
    private int packedLight;
    private final GeoMeshRenderer.BoneHook firstPersonHook = this::firstPersonBone;

    private PackEngineItemRenderer(PackEngineItem item) {
        this.item = item;
    }

    public static PackEngineItemRenderer of(PackEngineItem item) {
        return RENDERERS.computeIfAbsent(item, PackEngineItemRenderer::new);
    }

    public PackEngineItem item() {
        return item;
    }

    private void submit(RenderArgs args, PoseStack pose, SubmitNodeCollector collector, int packedLight, boolean hasFoil) {
        ItemDefinition definition = item.getDefinition();
        GeoModel model = GeoAssets.model(definition.model());
        // With no model loaded nothing is drawn, and the stack is left as it was because the push
        // comes after this check.
        if (model == null) return;

        ItemDisplayContext ctx = args.context();
        pose.pushPose();

        if (ctx.firstPerson()) {
            if (definition.hasFirstPersonOffset()) {
                float[] off = definition.firstPersonOffset();
                pose.translate(off[0] * BEDROCK_TO_BLOCKS, off[1] * BEDROCK_TO_BLOCKS, off[2] * BEDROCK_TO_BLOCKS);
            }
            if (definition.hasCameraBone()) {
                GeoBone bone = model.bone(definition.cameraBone());
                if (bone != null) {
                    // Moves the camera bone's pivot to the origin, then applies a fixed hand
                    // offset. For example, a pivot Y of 24 shifts the model down by 1.5 blocks
                    // before the 0.52 lift.
                    pose.translate(-bone.pivotX * BEDROCK_TO_BLOCKS, -bone.pivotY * BEDROCK_TO_BLOCKS, -bone.pivotZ * BEDROCK_TO_BLOCKS);
                    pose.translate(-0.56F, 0.52F, 0.66F);
                }
            }
        }

        AutoThirdPerson auto = definition.autoThirdPerson();
        if (auto != null
                && (ctx == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND
                || ctx == ItemDisplayContext.THIRD_PERSON_LEFT_HAND)) {
            // auto.leftHand picks which proxy bone to use. If the model lacks it (index below
            // zero), the generic path below is used instead.
            int proxy = model.boneIndex(auto.leftHand() ? LEFT_BONE : RIGHT_BONE);
            if (proxy >= 0) {
                submitInHand(args, model, definition, auto, proxy,
                        ctx == ItemDisplayContext.THIRD_PERSON_LEFT_HAND, pose, collector, packedLight, hasFoil);
                // This pop pairs with the push in submit, because submitInHand does its own push
                // and pop.
                pose.popPose();
                return;
            }
        }

        // Centres the model in the item's unit block at 0.5 on X and Z and 0.51 on Y. extents uses
        // the same offset, so the cached bounds match what is drawn.
        pose.translate(0.5F, 0.51F, 0.5F);

        // The animation is sampled once here and shared by the first-person walk and the geometry
        // callback.
        AnimInstance anim = ItemAnimations.forRender(item, args.stack(), args.holder()).animate(args.stack());

        if (ctx.firstPerson()) {
            FirstPersonCamera.capture(pose.last().pose());
            this.collector = collector;
            this.anim = anim;
            this.packedLight = packedLight;
            // The walk is run only for its side effects, arm drawing and the camera rotation; the
            // item geometry is submitted separately below.
            GeoMeshRenderer.walk(model, anim, pose, firstPersonHook);
            this.collector = null;
            this.anim = null;
        }

        RenderType type = RenderTypes.entityTranslucent(definition.texture());
        // The collector hands the callback the pose to draw with, and that pose is copied into
        // DRAW_STACK rather than read from the caller's stack.
        SubmitNodeCollector.CustomGeometryRenderer geometry = (drawPose, vc) -> {
            DRAW_STACK.last().set(drawPose);
            GeoMeshRenderer.render(model, anim, DRAW_STACK, vc, packedLight, OverlayTexture.NO_OVERLAY,
                    1F, 1F, 1F, 1F, drawHook);
        };
        collector.submitCustomGeometry(pose, type, geometry);
        if (hasFoil) {
            // Foil draws the same geometry a second time with a glint render type.
            collector.submitCustomGeometry(pose, foilType(type), geometry);
        }
        pose.popPose();
    }

    // Uses the translucent glint when shader transparency is on and the type targets the item-entity output.
    private static RenderType foilType(RenderType type) {
        boolean transparent = Minecraft.getInstance().gameRenderer.gameRenderState().useShaderTransparency()
                && type.outputTarget() == OutputTarget.ITEM_ENTITY_TARGET;
        return transparent ? RenderTypes.glintTranslucent() : RenderTypes.entityGlint();
    }

    private void submitInHand(RenderArgs args, GeoModel model, ItemDefinition definition,
                              AutoThirdPerson auto, int proxy, boolean left, PoseStack pose,
                              SubmitNodeCollector collector, int packedLight, boolean hasFoil) {
        AnimInstance animation = ItemAnimations.forRender(item, args.stack(), args.holder()).animate(args.stack());
        // This bone pose is used both to find the grip frame and to draw the model, so the
        // placement and the mesh agree.
        BonePose unscaled = ThirdPersonArms.unscaledArms(model, animation);

        // grip is the proxy bone's frame. Its inverse below carries that frame onto the fist, so
        // the item is held at the point the pack marked as the hand.
        Matrix4f grip = ThirdPersonArms.armFrame(model, unscaled, proxy, auto.leftHand(),
                ThirdPersonArms.flips(definition), new Matrix4f());
        float scale = ThirdPersonArms.itemScale(model, definition, auto, proxy);
        Vector3f fist = ThirdPersonArms.fist(left);

        // Read from right to left: apply the item offset, undo the grip frame, and mirror X when
        // the hand drawn differs from the authored hand. Then scale about the fist point, turn the
        // model upright and move it 1/16 toward the hand's side. For example, a right-authored
        // model drawn in the left hand gets scale(-1, 1, 1).
        Matrix4f place = new Matrix4f()
                .translate(0.5F, 0.5F, 0.5F)
                .translate(left ? 1 / 16F : -1 / 16F, -2 / 16F, 10 / 16F)
                .rotateY(-(float) Math.PI)
                .rotateX((float) Math.PI / 2F)
                .translate(fist)
                .scale(scale)
                .translate(-fist.x, -fist.y, -fist.z)
                .scale(left != auto.leftHand() ? -1F : 1F, 1F, 1F)
                .mul(grip.invert())
                .translate(ThirdPersonArms.itemOffset(auto));

        pose.pushPose();
        PoseStack.Pose last = pose.last();
        last.pose().mul(place);
        Matrix3f turn = new Matrix3f().set(place);
        // The normal matrix takes the linear part of place divided by the cube root of |det|, so
        // uniform scaling leaves normal lengths unchanged. For example, a scale of 2 gives det 8
        // and cube root 2, which divides back out. The abs keeps the mirror's sign in the matrix.
        last.normal().mul(turn.scale(1F / (float) Math.cbrt(Math.abs(turn.determinant()))));

        // This hook ignores the pose and decides visibility by bone name alone.
        GeoMeshRenderer.BoneHook hook = (geo, index, at) ->
                inHandVisibility(geo.bone(index).name, definition, auto);
        RenderType type = RenderTypes.entityTranslucent(definition.texture());
        SubmitNodeCollector.CustomGeometryRenderer geometry = (drawPose, vc) -> {
            DRAW_STACK.last().set(drawPose);
            GeoMeshRenderer.render(model, unscaled, DRAW_STACK, vc, packedLight,
                    OverlayTexture.NO_OVERLAY, 1F, 1F, 1F, 1F, hook);
        };
        collector.submitCustomGeometry(pose, type, geometry);
        if (hasFoil) {
            collector.submitCustomGeometry(pose, foilType(type), geometry);
        }
        pose.popPose();
    }

    /**
     * Rules in order: the autoThirdPerson hidden list wins outright. A camera bone that is not a
     * proxy gets HIDE_CUBES rather than HIDE. After that, proxies and bones in hiddenBones are
     * hidden, and all other bones are visible.
     */
    private int inHandVisibility(String name, ItemDefinition definition, AutoThirdPerson auto) {
        boolean proxy = isArmProxy(name);
        if (auto.hiddenBones().contains(name)) return GeoMeshRenderer.HIDE;
        if (name.equals(definition.cameraBone()) && !proxy) return GeoMeshRenderer.HIDE_CUBES;
        return !proxy && !hiddenBones.contains(name)
                ? GeoMeshRenderer.VISIBLE : GeoMeshRenderer.HIDE;
    }

    /**
     * Proxies and hidden bones share HIDE; every other bone is VISIBLE.
     */
    private int visibility(GeoModel model, int index, PoseStack pose) {
        String name = model.bone(index).name;
        return !isArmProxy(name) && !hiddenBones.contains(name)
                ? GeoMeshRenderer.VISIBLE : GeoMeshRenderer.HIDE;
    }

    /**
     * Called for each bone during the first-person walk with that bone's current pose. The camera
     * bone reports its animated rotation, and a proxy bone draws the arm at its pose and is then
     * hidden.
     */
    private int firstPersonBone(GeoModel model, int index, PoseStack pose) {
        GeoBone bone = model.bone(index);
        String name = bone.name;
        ItemDefinition definition = item.getDefinition();

        if (anim != null && definition.hasCameraBone() && name.equals(definition.cameraBone())) {
            CameraAnimationState.update(anim.animRotX(index), anim.animRotY(index), anim.animRotZ(index));
        }

        if (isArmProxy(name)) {
            submitArmAtBone(name, bone, pose);
            return GeoMeshRenderer.HIDE;
        }
        if (hiddenBones.contains(name)) {
            return GeoMeshRenderer.HIDE;
        }
        return GeoMeshRenderer.VISIBLE;
    }

    private static boolean isArmProxy(String name) {
        return name.equals(LEFT_BONE) || name.equals(RIGHT_BONE);
    }

    private void submitArmAtBone(String boneName, GeoBone bone, PoseStack stack) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Without a local player, no arm is drawn.
        if (player == null) return;

        PlayerSkin skin = player.getSkin();
        Identifier texture = skin.body().texturePath();
        boolean isSlim = skin.model() == PlayerModelType.SLIM;

        boolean left = boneName.equals(LEFT_BONE);
        ItemDefinition definition = item.getDefinition();
        boolean showSleeve = !definition.hideSecondSkinLayer()
                && player.isModelPartShown(left ? PlayerModelPart.LEFT_SLEEVE : PlayerModelPart.RIGHT_SLEEVE);

        // The stretch is the authored cube width over the skin's native width. An authored width
        // of 4 gives 1 for wide skins and about 1.333 for slim skins (4 / 3).
        float authoredWidth = readCubeWidthX(bone);
        float nativeWidth = isSlim ? 3F : 4F;
        float stretchX = authoredWidth / nativeWidth;

        // Scales X about the bone pivot: move to the pivot, scale, then move back, so the pivot
        // stays in place.
        stack.pushPose();
        stack.translate(bone.pivotX * BEDROCK_TO_BLOCKS, bone.pivotY * BEDROCK_TO_BLOCKS, bone.pivotZ * BEDROCK_TO_BLOCKS);
        stack.scale(stretchX, 1F, 1F);
        stack.translate(-bone.pivotX * BEDROCK_TO_BLOCKS, -bone.pivotY * BEDROCK_TO_BLOCKS, -bone.pivotZ * BEDROCK_TO_BLOCKS);

        // ArmMesh's cube centre on X. The left box starts at -1, giving a centre of 1 when wide
        // and 0.5 when slim. The right box starts at -3 or -2, giving -1 or -0.5. Moving by the
        // negated centre puts the cube on X = 0.
        float armCubeCenterLocalX = left ? (-1F + nativeWidth / 2F) : (1F - nativeWidth / 2F);
        stack.translate(-armCubeCenterLocalX * BEDROCK_TO_BLOCKS, 1.25F * BEDROCK_TO_BLOCKS, 0F);
        boolean flip = definition.hasCameraBone() && definition.flipArms();
        // Moves to the pivot. When flipping, it also moves 8 units higher and turns 180 degrees
        // about X.
        stack.translate(bone.pivotX * BEDROCK_TO_BLOCKS, (bone.pivotY + (flip ? 8 : 0)) * BEDROCK_TO_BLOCKS, bone.pivotZ * BEDROCK_TO_BLOCKS);
        if (flip) {
            stack.mulPose(Axis.XP.rotation((float) Math.PI));
        }

        // An invisible player's arm is drawn at alpha 0.15, otherwise fully opaque.
        int color = ARGB.colorFromFloat(player.isInvisible() ? 0.15F : 1F, 1F, 1F, 1F);
        String side = left ? "left" : "right";
        ModelPart root = ArmMesh.root(isSlim);
        // A solid render type ignores alpha, so the faint arm is drawn translucent.
        collector.submitModelPart(root.getChild(side + "_arm"), stack,
                player.isInvisible() ? RenderTypes.entityTranslucent(texture) : RenderTypes.entitySolid(texture),
                packedLight, OverlayTexture.NO_OVERLAY, null, color, null);
        if (showSleeve) {
            collector.submitModelPart(root.getChild(side + "_sleeve"), stack, RenderTypes.entityTranslucent(texture),
                    packedLight, OverlayTexture.NO_OVERLAY, null, color, null);
        }
        stack.popPose();
    }

    // Player arm and sleeve meshes in wide and slim widths, built once on first use.
    private static final class ArmMesh {
        private static ModelPart wide;
        private static ModelPart slim;

        static ModelPart root(boolean isSlim) {
            if (isSlim) {
                if (slim == null) slim = build(3F, -2F);
                return slim;
            }
            if (wide == null) wide = build(4F, -3F);
            return wide;
        }

        /**
         * The right arm spans [rightX, rightX + width], which is [-3, 1] when wide and [-2, 1]
         * when slim; the left arm spans [-1, width - 1]. Texture offsets index a 64x64 skin, and
         * sleeves grow by 0.25 on every side.
         */
        private static ModelPart build(float width, float rightX) {
            MeshDefinition mesh = new MeshDefinition();
            PartDefinition root = mesh.getRoot();
            CubeDeformation none = CubeDeformation.NONE;
            CubeDeformation sleeve = none.extend(0.25F);
            root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                    .texOffs(32, 48).addBox(-1F, -2F, -2F, width, 12F, 4F, none), PartPose.ZERO);
            root.addOrReplaceChild("left_sleeve", CubeListBuilder.create()
                    .texOffs(48, 48).addBox(-1F, -2F, -2F, width, 12F, 4F, sleeve), PartPose.ZERO);
            root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                    .texOffs(40, 16).addBox(rightX, -2F, -2F, width, 12F, 4F, none), PartPose.ZERO);
            root.addOrReplaceChild("right_sleeve", CubeListBuilder.create()
                    .texOffs(40, 32).addBox(rightX, -2F, -2F, width, 12F, 4F, sleeve), PartPose.ZERO);
            return LayerDefinition.create(mesh, 64, 64).bakeRoot();
        }
    }

    /**
     * Renders the unanimated model into IconBounds with drawHook, so proxy and hidden bones are
     * left out of the box. It returns an empty array when the model is missing or the box is
     * empty, and two corners, min then max, otherwise.
     */
    Vector3fc[] extents() {
        GeoModel model = GeoAssets.model(item.getDefinition().model());
        if (model == null) {
            return new Vector3fc[0];
        }
        if (model != boundsModel) {
            IconBounds box = new IconBounds();
            PoseStack stack = new PoseStack();
            stack.translate(0.5F, 0.51F, 0.5F);
            GeoMeshRenderer.render(model, (BonePose) null, stack, box, 0, 0,
                    1F, 1F, 1F, 1F, drawHook);
            bounds = box.isEmpty()
                    ? new Vector3fc[0]
                    : new Vector3fc[] {
                    new Vector3f(box.minX, box.minY, box.minZ),
                    new Vector3f(box.maxX, box.maxY, box.maxZ)
            };
            boundsModel = model;
        }
        return bounds;
    }

    public static void renderPartOverBone(ModelPart part, GeoBone bone,
                                          PoseStack stack, VertexConsumer vc,
                                          int light, int overlay, float alpha) {
        renderPartOverBone(part, bone, stack, vc, light, overlay, 1F, 1F, 1F, alpha);
    }

    public static void renderPartOverBone(ModelPart part, GeoBone bone,
                                          PoseStack stack, VertexConsumer vc,
                                          int light, int overlay,
                                          float r, float g, float b, float alpha) {
        // The part is placed at the bone pivot values as given, with every rotation reset to zero,
        // and then drawn with the tint packed into one ARGB colour.
        setupModelFromBone(part, bone);
        part.render(stack, vc, light, overlay, ARGB.colorFromFloat(alpha, r, g, b));
    }

    private static float readCubeWidthX(GeoBone bone) {
        // A bone with no cubes falls back to 4, the wide-arm width, which gives a stretch of 1 for
        // wide skins.
        if (bone.cubes.length == 0) return 4F;
        return (float) bone.cubes[0].sizeX;
    }

    public static void setupModelFromBone(ModelPart part, GeoBone bone) {
        part.setPos(bone.pivotX, bone.pivotY, bone.pivotZ);
        part.xRot = 0F;
        part.yRot = 0F;
        part.zRot = 0F;
    }

    /**
     * Hidden bones apply on every render path from the next draw on; bounds that are already
     * cached are not recomputed.
     */
    public void hideBone(String name) {
        hiddenBones.add(name);
    }

    public void showBone(String name) {
        hiddenBones.remove(name);
    }

    /**
     * Non-null only while the first-person walk in submit is running.
     */
    @Nullable
    public AnimInstance currentPose() {
        return anim;
    }
}
