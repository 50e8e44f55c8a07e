/*
 * Item model that hands all drawing to the pack geometry renderer. Each update adds one
 * special-model layer that carries the item, stack, display context and holder id; the mesh itself
 * is submitted later through PackEngineItemRenderer.SPECIAL. Unbaked has no fields and no
 * dependencies, and baking only keeps a copy of the bake transformation.
 */
package com.brarira.packengine.client.renderer;

import com.mojang.serialization.MapCodec;
import com.brarira.packengine.common.item.PackEngineItem;

import java.util.function.Supplier;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.item.ItemModel;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.client.resources.model.cuboid.ItemTransform;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.joml.Vector3fc;

public final class PackEngineItemModel implements ItemModel {
    /**
     * A fixed box for dropped items, running from (0.5, 0.3125, 0) to (0.5, 0.3125, 1): zero width
     * in X and Y, depth 1 in Z.
     */
    private static final Vector3fc[] GROUND_EXTENTS = {
            new Vector3f(0.5F, 0.3125F, 0.0F),
            new Vector3f(0.5F, 0.3125F, 1.0F)
    };
    private static final Supplier<Vector3fc[]> GROUND = () -> GROUND_EXTENTS;

    private final Matrix4fc transformation;

    private PackEngineItemModel(Matrix4fc transformation) {
        // Copied, so later changes to the caller's matrix cannot move this model.
        this.transformation = new Matrix4f(transformation);
    }

    @Override
    public void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver,
                       ItemDisplayContext displayContext, @Nullable ClientLevel level,
                       @Nullable ItemOwner owner, int seed) {
        // Stacks of any other item get no layer at all, so nothing is drawn for them.
        if (!(stack.getItem() instanceof PackEngineItem item)) {
            return;
        }
        LivingEntity holder = owner != null ? owner.asLivingEntity() : null;
        PackEngineItemRenderer renderer = PackEngineItemRenderer.of(item);

        output.appendModelIdentityElement(this);
        output.setAnimated();
        var layer = output.newLayer();
        // Foil sets the glint on the layer and also joins the identity, so foiled and plain stacks
        // are told apart.
        if (stack.hasFoil()) {
            layer.setFoilType(ItemStackRenderState.FoilType.STANDARD);
            output.appendModelIdentityElement(ItemStackRenderState.FoilType.STANDARD);
        }
        layer.setItemTransform(ItemTransform.NO_TRANSFORM);
        layer.setLocalTransform(transformation);
        // GUI renders skip block lighting, and every other context uses it.
        layer.setUsesBlockLight(displayContext != ItemDisplayContext.GUI);
        // On the ground the fixed box is used; everywhere else the supplier asks the renderer,
        // which caches its computed bounds per model.
        layer.setExtents(displayContext == ItemDisplayContext.GROUND ? GROUND : renderer::extents);
        layer.setupSpecialModel(PackEngineItemRenderer.SPECIAL, new PackEngineItemRenderer.RenderArgs(
                item, stack, displayContext, holder != null ? holder.getId() : Integer.MIN_VALUE));
    }

    public record Unbaked() implements ItemModel.Unbaked {
        public static final MapCodec<Unbaked> MAP_CODEC = MapCodec.unit(Unbaked::new);

        @Override
        public void resolveDependencies(ResolvableModel.Resolver resolver) {
        }

        @Override
        public ItemModel bake(BakingContext context, Matrix4fc transformation) {
            return new PackEngineItemModel(transformation);
        }

        @Override
        public MapCodec<Unbaked> type() {
            return MAP_CODEC;
        }
    }
}
