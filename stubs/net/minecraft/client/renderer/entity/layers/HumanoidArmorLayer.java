// Stand-in for Minecraft's net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer: only the members PackEngine calls.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.equipment.Equippable;

/**
 * Draws the four worn armour pieces over a humanoid: each piece in its slot is posed like the
 * parent model, shows only its slot's parts and is submitted with the item's equipment texture.
 */
public class HumanoidArmorLayer<S extends HumanoidRenderState, M extends HumanoidModel<S>, A extends HumanoidModel<S>>
        extends RenderLayer<S, M> {
    private final A innerModel;
    private final A outerModel;

    /** {@code innerModel} draws leggings, {@code outerModel} the other pieces. */
    public HumanoidArmorLayer(RenderLayerParent<S, M> renderer, A innerModel, A outerModel) {
        super(renderer);
        this.innerModel = innerModel;
        this.outerModel = outerModel;
    }

    @Override
    public void submit(PoseStack poseStack, SubmitNodeCollector collector, int packedLight, S state,
                       float yRot, float xRot) {
        renderArmorPiece(poseStack, collector, state.chestEquipment, EquipmentSlot.CHEST, packedLight, state);
        renderArmorPiece(poseStack, collector, state.legsEquipment, EquipmentSlot.LEGS, packedLight, state);
        renderArmorPiece(poseStack, collector, state.feetEquipment, EquipmentSlot.FEET, packedLight, state);
        renderArmorPiece(poseStack, collector, state.headEquipment, EquipmentSlot.HEAD, packedLight, state);
    }

    private void renderArmorPiece(PoseStack poseStack, SubmitNodeCollector collector, ItemStack stack,
                                  EquipmentSlot slot, int packedLight, S state) {
        if (!shouldRender(stack, slot)) return;
        A model = slot == EquipmentSlot.LEGS ? innerModel : outerModel;
        getParentModel().copyPropertiesTo(model);
        setPartVisibility(model, slot);
        // Unlike Minecraft, the texture path is built from the item's registry id, whereas
        // Minecraft draws through the equippable's asset id and equipment layers, with dye
        // colours, trims and glint.
        Identifier item = BuiltInRegistries.ITEM.getKey(stack.getItem());
        Identifier texture = Identifier.fromNamespaceAndPath(item.getNamespace(),
                "textures/entity/equipment/" + item.getPath() + ".png");
        collector.submitModelPart(model.root(), poseStack, RenderTypes.armorCutoutNoCull(texture), packedLight,
                OverlayTexture.NO_OVERLAY, null);
    }

    /** Whether the stack is equipment meant for this slot. */
    private static boolean shouldRender(ItemStack stack, EquipmentSlot slot) {
        Equippable equippable = stack.get(DataComponents.EQUIPPABLE);
        // Unlike Minecraft, which also requires the equippable to name an asset id, any equippable
        // for the slot is drawn here.
        return equippable != null && equippable.slot() == slot;
    }

    private static void setPartVisibility(HumanoidModel<?> model, EquipmentSlot slot) {
        model.setAllVisible(false);
        switch (slot) {
            case HEAD -> {
                model.head.visible = true;
                model.hat.visible = true;
            }
            case CHEST -> {
                model.body.visible = true;
                model.rightArm.visible = true;
                model.leftArm.visible = true;
            }
            case LEGS -> {
                model.body.visible = true;
                model.rightLeg.visible = true;
                model.leftLeg.visible = true;
            }
            case FEET -> {
                model.rightLeg.visible = true;
                model.leftLeg.visible = true;
            }
            default -> {
            }
        }
    }
}
