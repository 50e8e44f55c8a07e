// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeCollector: only the members PackEngine calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.jetbrains.annotations.Nullable;

/** Where a frame's draws are submitted; they are drawn later. {@link SubmitNodeStorage} records them. */
public interface SubmitNodeCollector {
    /** Geometry written by {@code renderer} at draw time, at the stack's current pose. */
    void submitCustomGeometry(PoseStack pose, RenderType renderType, CustomGeometryRenderer renderer);

    void submitModelPart(ModelPart part, PoseStack pose, RenderType renderType, int light, int overlay,
                         @Nullable TextureAtlasSprite sprite, int tintColor,
                         @Nullable ModelFeatureRenderer.CrumblingOverlay crumblingOverlay);

    default void submitModelPart(ModelPart part, PoseStack pose, RenderType renderType, int light, int overlay,
                                 @Nullable TextureAtlasSprite sprite) {
        submitModelPart(part, pose, renderType, light, overlay, sprite, -1, null);
    }

    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }
}
