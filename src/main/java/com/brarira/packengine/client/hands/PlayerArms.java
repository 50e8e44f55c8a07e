package com.brarira.packengine.client.hands;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerModelPart;
import net.minecraft.world.entity.player.PlayerModelType;

/**
 * The player's arm meshes, wide and slim, each baked once on first use and
 * submitted with the player's own skin.
 */
public final class PlayerArms {

    /** How far the sleeve layer is inflated around the arm. */
    private static final float SLEEVE = 0.25f;
    /**
     * The mesh is laid out on a 64×64 texture, the player skin's size.
     */
    private static final int SIZE = 64;

    /**
     * Each model is baked lazily in root() and reused afterwards.
     */
    private static ModelPart wide;
    private static ModelPart slim;

    private PlayerArms() {
    }

    /**
     * Submit one arm with the player's own skin: the slim model for slim
     * skins, the base part plus its sleeve riding along when visible.
     */
    public static void draw(PoseStack pose, SubmitNodeCollector collector, AbstractClientPlayer player,
                            boolean left, int light) {
        draw(pose, collector, player, left, 1f, light);
    }

    /**
     * Like draw, with the arm scaled along X by {@code stretch}. Invisible
     * players draw nothing.
     */
    public static void draw(PoseStack pose, SubmitNodeCollector collector, AbstractClientPlayer player,
                            boolean left, float stretch, int light) {
        if (player.isInvisible()) return;

        ModelPart root = root(slim(player));
        Identifier skin = texture(player);
        String s = left ? "left" : "right";

        pose.pushPose();
        // The scale sits inside the push/pop pair, so it never reaches the caller's stack.
        if (stretch != 1f) pose.scale(stretch, 1f, 1f);
        // Part names must match those registered by arm(): "left_arm", "right_sleeve", and so on.
        collector.submitModelPart(root.getChild(s + "_arm"), pose, RenderTypes.entitySolid(skin),
                light, OverlayTexture.NO_OVERLAY, null);

        PlayerModelPart sleeve = left ? PlayerModelPart.LEFT_SLEEVE : PlayerModelPart.RIGHT_SLEEVE;
        if (player.isModelPartShown(sleeve)) {
            // The sleeve is drawn translucent, so transparent skin pixels show the base arm
            // beneath.
            collector.submitModelPart(root.getChild(s + "_sleeve"), pose, RenderTypes.entityTranslucent(skin),
                    light, OverlayTexture.NO_OVERLAY, null);
        }
        pose.popPose();
    }

    public static Identifier texture(AbstractClientPlayer player) {
        return player.getSkin().body().texturePath();
    }

    public static boolean slim(AbstractClientPlayer player) {
        return player.getSkin().model() == PlayerModelType.SLIM;
    }

    private static ModelPart root(boolean slim) {
        if (slim) {
            if (PlayerArms.slim == null) PlayerArms.slim = bake(true);
            return PlayerArms.slim;
        }
        if (wide == null) wide = bake(false);
        return wide;
    }

    private static ModelPart bake(boolean slim) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        float width = slim ? 3f : 4f;
        // The right arm box spans x ∈ [-3, 1] when wide and [-2, 1] when slim. The left spans [-1,
        // 3] or [-1, 2].
        arm(root, "right", 40, 16, 40, 32, slim ? -2f : -3f, width, false);
        arm(root, "left", 32, 48, 48, 48, -1f, width, true);

        return LayerDefinition.create(mesh, SIZE, SIZE).bakeRoot();
    }

    /** One arm: the base part and its sleeve overlay, sharing one pose. */
    private static void arm(PartDefinition root, String side, int baseU, int baseV,
                            int layerU, int layerV, float x, float width, boolean left) {
        // The part spans y ∈ [-2, 10] and is flipped π about X; the offset
        // centres the box on x = 0.
        float center = left ? -1f + width / 2f : 1f - width / 2f;
        // Turning π about X maps y to −y, and the y offset of 10 then moves [-2, 10] onto [0, 12].
        // For example, the wide left arm gives center 1, and its box [-1, 3] shifted by −1 is
        // centred on 0.
        PartPose pose = PartPose.offsetAndRotation(-center, 10f, 0f, (float) Math.PI, 0f, 0f);

        root.addOrReplaceChild(side + "_arm",
                CubeListBuilder.create().texOffs(baseU, baseV)
                        .addBox(x, -2f, -2f, width, 12f, 4f),
                pose);
        // The sleeve is the same box, inflated all around.
        root.addOrReplaceChild(side + "_sleeve",
                CubeListBuilder.create().texOffs(layerU, layerV)
                        .addBox(x, -2f, -2f, width, 12f, 4f, new CubeDeformation(SLEEVE)),
                pose);
    }

}
