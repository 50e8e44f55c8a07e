/*
 * Forge armor item built from an ArmorDefinition. The worn texture comes straight from the
 * definition. initializeClient hands Forge one extension object that creates the worn-armor model
 * and the icon renderer on first request and keeps them in its own fields. All drawing is left to
 * PackEngineArmorModel and ArmorIcons.
 */
package com.brarira.packengine.forge;

import com.mojang.blaze3d.vertex.PoseStack;
import com.brarira.packengine.client.armor.ArmorIcons;
import com.brarira.packengine.client.armor.PackEngineArmorModel;
import com.brarira.packengine.common.armor.PackEngineArmorItem;
import com.brarira.packengine.pack.definition.ArmorDefinition;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.NotNull;

/**
 * Forge armor item. Supplies the worn armor model and the item renderer
 * through {@link IClientItemExtensions}.
 */
public class ForgePackEngineArmorItem extends PackEngineArmorItem {

    public ForgePackEngineArmorItem(ArmorDefinition definition) {
        super(definition);
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        // Stack, entity, slot and layer type are all ignored, so every slot and layer resolve to
        // the same texture path.
        return definition().texture().toString();
    }

    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {

            // Left null until the game first asks for a worn model, so nothing is built during
            // initializeClient.
            private PackEngineArmorModel model;

            @NotNull
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack,
                                                          EquipmentSlot slot, HumanoidModel<?> defaultModel) {
                if (model == null) model = new PackEngineArmorModel(ForgePackEngineArmorItem.this);
                // The game-supplied default model is not used. The entity and stack are passed to
                // prepare() on each call, so one cached model serves every wearer of this item.
                return model.prepare(entity, stack);
            }

            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    Minecraft mc = Minecraft.m_91087_();
                    // Built on first request with the same two constructor values
                    // ForgeItemRenderer uses; its only override forwards the render call to
                    // ArmorIcons.
                    renderer = new BlockEntityWithoutLevelRenderer(
                            mc.m_167982_(), mc.m_167973_()) {
                        @Override
                        public void m_108829_(ItemStack stack, ItemDisplayContext mode, PoseStack poseStack,
                                              MultiBufferSource buffer, int light, int overlay) {
                            ArmorIcons.renderByItem(stack, mode, poseStack, buffer, light, overlay);
                        }
                    };
                }
                return renderer;
            }
        });
    }

}
