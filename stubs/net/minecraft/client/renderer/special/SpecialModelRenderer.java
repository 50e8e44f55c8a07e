// Stand-in for Minecraft's net.minecraft.client.renderer.special.SpecialModelRenderer: only the members PackEngine calls.
package net.minecraft.client.renderer.special;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3fc;

/** An item drawn by code rather than by a block model, from an argument taken off the stack. */
public interface SpecialModelRenderer<T> {
    void submit(@Nullable T argument, PoseStack pose, SubmitNodeCollector collector, int packedLight,
                int packedOverlay, boolean hasFoil, int outlineColor);

    /** Hands out points bounding what {@link #submit} draws. */
    void getExtents(Consumer<Vector3fc> output);

    @Nullable
    T extractArgument(ItemStack stack);
}
