/*
 * Adapts the game's item-renderer hook so each item's drawing is handed to a
 * PackEngineItemRenderer built for that item. The Forge side only supplies the superclass
 * constructor arguments and forwards the render call.
 */
package com.brarira.packengine.forge;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.packengine.client.renderer.PackEngineItemRenderer;
import com.brarira.packengine.common.item.PackEngineItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Bridges Forge's {@link BlockEntityWithoutLevelRenderer} to the platform-neutral
 * {@link PackEngineItemRenderer}.
 */
final class ForgeItemRenderer extends BlockEntityWithoutLevelRenderer {

    private final PackEngineItemRenderer renderer;

    ForgeItemRenderer(PackEngineItem item) {
        super(Minecraft.m_91087_().m_167982_(),
                Minecraft.m_91087_().m_167973_());
        // Built once per instance and kept in this field, so every render call on this instance
        // reuses the same engine renderer.
        this.renderer = PackEngineItemRenderer.of(item);
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext transformType, PoseStack poseStack,
                          MultiBufferSource buffer, int combinedLight, int combinedOverlay) {
        // The override adds no logic of its own, so any change to how these items are drawn
        // belongs in PackEngineItemRenderer.
        renderer.renderByItem(stack, transformType, poseStack, buffer, combinedLight, combinedOverlay);
    }
}
