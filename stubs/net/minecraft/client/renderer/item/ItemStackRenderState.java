// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemStackRenderState: only the members PackEngine calls.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.world.item.ItemDisplayContext;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3fc;

/** What an item model filled in for one stack: its layers, identity and whether it animates. */
public class ItemStackRenderState {
    ItemDisplayContext displayContext = ItemDisplayContext.NONE;
    private final List<LayerRenderState> layers = new ArrayList<>();
    private final List<Object> modelIdentity = new ArrayList<>();
    private boolean animated;

    public enum FoilType {
        NONE,
        STANDARD,
        SPECIAL
    }

    public void clear() {
        displayContext = ItemDisplayContext.NONE;
        layers.clear();
        modelIdentity.clear();
        animated = false;
    }

    public boolean isEmpty() {
        return layers.isEmpty();
    }

    public ItemDisplayContext displayContext() {
        return displayContext;
    }

    public void appendModelIdentityElement(Object element) {
        modelIdentity.add(element);
    }

    /** The elements the models appended, in order; equal lists mean the same look. */
    public List<Object> getModelIdentity() {
        return List.copyOf(modelIdentity);
    }

    public void setAnimated() {
        animated = true;
    }

    public boolean isAnimated() {
        return animated;
    }

    public LayerRenderState newLayer() {
        LayerRenderState layer = new LayerRenderState();
        layers.add(layer);
        return layer;
    }

    public List<LayerRenderState> layers() {
        return Collections.unmodifiableList(layers);
    }

    /** Hands every layer's extent points to {@code output}. */
    public void visitExtents(Consumer<Vector3fc> output) {
        for (LayerRenderState layer : layers) {
            // Unlike Minecraft, which first applies each layer's display transform, local
            // transform and half-unit offset, this stub hands the points over untransformed.
            for (Vector3fc point : layer.extents.get()) output.accept(point);
        }
    }

    public void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
        for (LayerRenderState layer : layers) layer.submit(pose, collector, light, overlay, outlineColor);
    }

    /** One drawn layer of the item. */
    public class LayerRenderState {
        private static final Vector3fc[] NO_EXTENTS = new Vector3fc[0];

        private FoilType foilType = FoilType.NONE;
        private ItemTransform itemTransform = ItemTransform.NO_TRANSFORM;
        private final Matrix4f localTransform = new Matrix4f();
        private boolean usesBlockLight = true;
        private Supplier<Vector3fc[]> extents = () -> NO_EXTENTS;
        @Nullable
        private SpecialModelRenderer<Object> specialRenderer;
        @Nullable
        private Object argument;
        @Nullable
        private ModelPart part;
        @Nullable
        private RenderType renderType;

        public void setFoilType(FoilType foilType) {
            this.foilType = foilType;
        }

        public FoilType foilType() {
            return foilType;
        }

        public void setItemTransform(ItemTransform transform) {
            this.itemTransform = transform;
        }

        public ItemTransform itemTransform() {
            return itemTransform;
        }

        public void setLocalTransform(Matrix4fc transform) {
            localTransform.set(transform);
        }

        public Matrix4fc localTransform() {
            return localTransform;
        }

        public void setUsesBlockLight(boolean usesBlockLight) {
            this.usesBlockLight = usesBlockLight;
        }

        public boolean usesBlockLight() {
            return usesBlockLight;
        }

        public void setExtents(Supplier<Vector3fc[]> extents) {
            this.extents = extents;
        }

        @SuppressWarnings("unchecked")
        public <T> void setupSpecialModel(SpecialModelRenderer<T> renderer, @Nullable T argument) {
            this.specialRenderer = (SpecialModelRenderer<Object>) renderer;
            this.argument = argument;
        }

        /** Baked geometry drawn with {@code renderType}, as a model file's quads are. */
        public void setupModelPart(ModelPart part, RenderType renderType) {
            this.part = part;
            this.renderType = renderType;
        }

        @Nullable
        public SpecialModelRenderer<?> specialRenderer() {
            return specialRenderer;
        }

        @Nullable
        public Object argument() {
            return argument;
        }

        /** Applies the display and local transforms, centres the unit box, and submits the geometry or special model. */
        void submit(PoseStack pose, SubmitNodeCollector collector, int light, int overlay, int outlineColor) {
            pose.pushPose();
            boolean leftHand = displayContext == ItemDisplayContext.FIRST_PERSON_LEFT_HAND
                    || displayContext == ItemDisplayContext.THIRD_PERSON_LEFT_HAND;
            itemTransform.apply(leftHand, pose.last());
            pose.mulPose(localTransform);
            pose.translate(-0.5F, -0.5F, -0.5F);
            if (part != null) {
                // Unlike Minecraft, which submits the item with its foil type, tint layers and
                // outline colour, this stub draws part geometry without foil, tint or outline.
                collector.submitModelPart(part, pose, renderType, light, overlay, null);
            }
            if (specialRenderer != null) {
                specialRenderer.submit(argument, pose, collector, light, overlay, foilType != FoilType.NONE, outlineColor);
            }
            pose.popPose();
        }
    }
}
