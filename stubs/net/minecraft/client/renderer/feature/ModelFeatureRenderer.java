// Stand-in for Minecraft's net.minecraft.client.renderer.feature.ModelFeatureRenderer: only the members PackEngine calls.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;

/** Holder of the block-breaking overlay a model submission may carry. */
public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {
    }

    /** The crack stage (0-9) drawn over a model and the pose it is drawn at. */
    public record CrumblingOverlay(int progress, PoseStack.Pose cameraPose) {
    }
}
