// Stand-in for Minecraft's net.minecraft.client.renderer.SubmitNodeStorage: the collector a frame
// submits into. It records every submission; each one's geometry is drawn into a recording buffer
// when first read, the way the game draws after the frame's submissions.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/** Records what is submitted, so a render can be counted and measured. */
public class SubmitNodeStorage implements SubmitNodeCollector {
    /**
     * Every submission goes into this one list in call order; the game's storage groups them into
     * collections by submit order.
     */
    private final List<Submission> submissions = new ArrayList<>();

    /** One submission: what was drawn, with what, at which pose (copied at submit time). */
    public static final class Submission {
        private final RenderType renderType;
        private final PoseStack.Pose pose;
        private final int light;
        private final int overlay;
        private final int color;
        @Nullable
        private final ModelPart part;
        @Nullable
        private final CustomGeometryRenderer renderer;
        @Nullable
        private BufferBuilder buffer;

        Submission(RenderType renderType, PoseStack.Pose pose, int light, int overlay, int color,
                   @Nullable ModelPart part, @Nullable CustomGeometryRenderer renderer) {
            this.renderType = renderType;
            this.pose = pose;
            this.light = light;
            this.overlay = overlay;
            this.color = color;
            this.part = part;
            this.renderer = renderer;
        }

        public RenderType renderType() {
            return renderType;
        }

        public PoseStack.Pose pose() {
            return pose;
        }

        public int light() {
            return light;
        }

        public int overlay() {
            return overlay;
        }

        public int color() {
            return color;
        }

        /** The submitted model part, or null for custom geometry. */
        @Nullable
        public ModelPart part() {
            return part;
        }

        /** The geometry, drawn on first read. */
        public BufferBuilder buffer() {
            if (buffer == null) {
                buffer = new BufferBuilder();
                if (renderer != null) {
                    renderer.render(pose.copy(), buffer);
                } else if (part != null) {
                    PoseStack stack = new PoseStack();
                    stack.last().set(pose);
                    part.render(stack, buffer, light, overlay, color);
                }
            }
            return buffer;
        }
    }

    @Override
    public void submitCustomGeometry(PoseStack pose, RenderType renderType, CustomGeometryRenderer renderer) {
        submissions.add(new Submission(renderType, pose.last().copy(), 0, 0, -1, null, renderer));
    }

    @Override
    public void submitModelPart(ModelPart part, PoseStack pose, RenderType renderType, int light, int overlay,
                                @Nullable TextureAtlasSprite sprite, int tintColor,
                                @Nullable ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
        // The sprite and crumbling overlay are dropped, so the recorded geometry keeps the part's
        // own UVs; the game remaps the UVs into the sprite and can add a crumbling layer.
        submissions.add(new Submission(renderType, pose.last().copy(), light, overlay, tintColor, part, null));
    }

    public List<Submission> submissions() {
        return Collections.unmodifiableList(submissions);
    }

    /** Vertices over every submission. */
    public int vertexCount() {
        int count = 0;
        for (Submission submission : submissions) count += submission.buffer().vertexCount();
        return count;
    }

    /** Smallest corner over every submission's vertices, or null when none. */
    @Nullable
    public Vector3f min() {
        Vector3f min = null;
        for (Submission submission : submissions) {
            Vector3f m = submission.buffer().min();
            if (m != null) min = min == null ? m : min.min(m);
        }
        return min;
    }

    /** Largest corner over every submission's vertices, or null when none. */
    @Nullable
    public Vector3f max() {
        Vector3f max = null;
        for (Submission submission : submissions) {
            Vector3f m = submission.buffer().max();
            if (m != null) max = max == null ? m : max.max(m);
        }
        return max;
    }

    public void clear() {
        submissions.clear();
    }
}
