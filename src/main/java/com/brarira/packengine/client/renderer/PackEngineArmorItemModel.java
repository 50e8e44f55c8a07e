/*
 * Item model that draws pack armor items through ArmorIcons by way of a special model renderer.
 * Baking an Unbaked hands the item transform to a new model. Each update then checks that the
 * stack is pack armor, marks the render state animated and adds one layer carrying that transform,
 * the lighting choice and the shared renderer. The stack is the layer's argument, which the
 * renderer later passes to ArmorIcons.submit.
 */
package com.brarira.packengine.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.MapCodec;
import com.brarira.packengine.client.armor.ArmorIcons;
import com.brarira.packengine.common.armor.PackEngineArmorItem;

import java.util.function.Consumer;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3fc;

/**
 * The "packengine:armor" item model: pack armor drawn as its Geo icon through {@link ArmorIcons}.
 */
public final class PackEngineArmorItemModel implements ItemModel {
    /**
     * One stateless renderer is shared by every baked model; the stack given to setupSpecialModel
     * returns here as its argument, and a null stack draws nothing.
     */
    private static final SpecialModelRenderer<ItemStack> SPECIAL = new SpecialModelRenderer<>() {
        @Override
        public void submit(@Nullable ItemStack stack, PoseStack pose, SubmitNodeCollector collector,
                           int packedLight, int packedOverlay, boolean hasFoil, int outlineColor) {
            if (stack != null) {
                ArmorIcons.submit(stack, pose, collector, packedLight);
            }
        }

        // Reports no extents, so nothing is passed to the consumer for this model.
        @Override
        public void getExtents(Consumer<Vector3fc> output) {
        }

        // The stack is passed on unchanged, because submit needs the whole stack for ArmorIcons.
        @Override
        public ItemStack extractArgument(ItemStack stack) {
            return stack;
        }
    };

    /**
     * Owned by this model alone and never changed after construction, so every layer it sets up
     * can share it.
     */
    private final Matrix4fc transformation;

    private PackEngineArmorItemModel(Matrix4fc transformation) {
        // Copied so this model keeps its own matrix, apart from the one passed to bake.
        this.transformation = new Matrix4f(transformation);
    }

    @Override
    public void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver,
                       ItemDisplayContext displayContext, @Nullable ClientLevel level,
                       @Nullable ItemOwner owner, int seed) {
        // Stacks of any other item leave output untouched.
        if (!(stack.getItem() instanceof PackEngineArmorItem)) {
            return;
        }
        // Records this model in the state's identity, so states built by different models are not
        // taken as the same.
        output.appendModelIdentityElement(this);
        // Render hooks may change the drawing from frame to frame, so it is not cached.
        output.setAnimated();
        var layer = output.newLayer();
        // Every layer from this model gets the same baked matrix as its local transform.
        layer.setLocalTransform(transformation);
        // Only GUI renders turn block lighting off.
        layer.setUsesBlockLight(displayContext != ItemDisplayContext.GUI);
        // Arms the layer with the shared renderer and this exact stack as its argument.
        layer.setupSpecialModel(SPECIAL, stack);
    }

    /**
     * Serialized form of the model type; it has no fields, so there is nothing to validate when
     * decoding.
     */
    public record Unbaked() implements ItemModel.Unbaked {
        /**
         * A unit codec reads any matching entry as a fresh, empty Unbaked.
         */
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(Unbaked::new);

        /**
         * Nothing is resolved, since this model loads no other model.
         */
        @Override
        public void resolveDependencies(ResolvableModel.Resolver resolver) {
        }

        /**
         * The context goes unused; only the transform reaches the baked model.
         */
        @Override
        public ItemModel bake(BakingContext context, Matrix4fc transformation) {
            return new PackEngineArmorItemModel(transformation);
        }

        @Override
        public MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }
    }
}
