// Stand-in for Minecraft's net.minecraft.client.renderer.item.ItemModel: only the members PackEngine calls.
package net.minecraft.client.renderer.item;

import com.mojang.serialization.MapCodec;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.model.ResolvableModel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Matrix4fc;

/** A baked item model: fills an item's render state for a stack in a display context. */
public interface ItemModel {
    void update(ItemStackRenderState output, ItemStack stack, ItemModelResolver resolver,
                ItemDisplayContext displayContext, @Nullable ClientLevel level, @Nullable ItemOwner owner, int seed);

    /** The model as read from an item definition file, before baking. */
    interface Unbaked extends ResolvableModel {
        MapCodec<? extends Unbaked> type();

        ItemModel bake(BakingContext context, Matrix4fc transformation);
    }

    /** What baking may draw on: the resources the models' files are read from. */
    record BakingContext(ResourceManager resources) {
    }
}
