package com.brarira.packengine.client.armor;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.brarira.packengine.engine.geo.GeoModel;
import com.brarira.packengine.pack.definition.ArmorDefinition;

import java.util.Map;
import java.util.Set;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Optional client-side input into how Geo armor is drawn. A hook reaches in at the renderer's
 * decision points and changes what comes out: which animations play, which bones draw, which
 * texture the cubes sample, which buffer they go through, and what extra geometry lands on
 * those bones.
 *
 * <p>A hook that returns the defaults changes nothing.
 *
 * <p>A hook runs for every Geo armor, on every frame it is drawn. Keep it allocation-free.
 */
public interface ArmorRenderHook {
    /** An animation to play and hold on this suit, or null to leave it to other hooks. */
    @Nullable
    default String heldAnimation(ArmorDefinition definition, ItemStack stack, @Nullable LivingEntity entity) {
        // The first hook returning a non-blank name wins; later hooks are not asked.
        return null;
    }

    /** The bone names this hook may hide. */
    default Set<String> trackedBones(ArmorDefinition definition) {
        // Empty by default: a hook that names no bones has no bones to hide.
        return Set.of();
    }

    /** Whether to hide {@code bone} on this suit, or null for no opinion. */
    @Nullable
    default Boolean hidden(ArmorDefinition definition, ItemStack stack, @Nullable LivingEntity entity,
                           String bone) {
        // Return null, not false, when this hook has no opinion.
        return null;
    }

    /** Draws extra geometry against the captured bone poses, so the geometry rides the armor. */
    default void afterRender(ArmorDefinition definition, ItemStack stack, @Nullable LivingEntity entity,
                             Map<String, ArmorBonePose> poses, SubmitNodeCollector collector, int light) {}

    /**
     * Degrees added to the baked icon yaw for this armor's item icon. Keep it allocation-free and
     * return 0 for "no change".
     */
    default float iconYaw(ArmorDefinition definition) {
        // All hooks' values are summed onto the baked yaw. The fit is measured with that sum and
        // cached until ArmorIcons.clear, so a value that changes later is drawn without being
        // refitted.
        return 0.0F;
    }

    /** The texture this part's cubes sample. Receives the resolved texture. */
    default Identifier texture(ArmorDefinition definition, ItemStack stack, @Nullable LivingEntity entity,
                               Identifier texture) {
        // Return the received texture to keep it.
        return texture;
    }

    /** The buffer this part's cubes submit through. Receives the resolved buffer. */
    default VertexConsumer buffer(ArmorDefinition definition, ItemStack stack, @Nullable LivingEntity entity,
                                  VertexConsumer buffer) {
        // Return the received buffer to keep it.
        return buffer;
    }

    /**
     * Adjusts the pose of a bone. {@code bone} is the bone's index in {@code model}'s bone table,
     * so no name lookup is needed.
     */
    default void bone(ArmorDefinition definition, GeoModel model, int bone, PoseStack poseStack) {}
}
