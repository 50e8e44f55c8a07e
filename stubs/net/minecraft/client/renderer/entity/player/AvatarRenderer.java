// Stand-in for Minecraft's net.minecraft.client.renderer.entity.player.AvatarRenderer: only the
// members PackEngine's hooks and the host call.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.world.entity.Avatar;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.player.PlayerModelPart;

/** Draws players: fills the held and worn stacks and the skin-layer flags, over a biped model. */
public class AvatarRenderer<AvatarlikeEntity extends Avatar>
        extends LivingEntityRenderer<AvatarlikeEntity, AvatarRenderState, HumanoidModel<AvatarRenderState>> {

    public AvatarRenderer() {
        // Unlike Minecraft, which bakes a player model with wide or slim arms from its context and
        // adds render layers, this stub bakes a plain 64x64 humanoid mesh and adds no layers.
        super(new HumanoidModel<>(LayerDefinition.create(HumanoidModel.createMesh(CubeDeformation.NONE, 0.0F), 64, 64)
                .bakeRoot()));
    }

    @Override
    public AvatarRenderState createRenderState() {
        return new AvatarRenderState();
    }

    @Override
    public void extractRenderState(AvatarlikeEntity entity, AvatarRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.id = entity.getId();
        state.mainArm = entity.getMainArm();
        boolean right = state.mainArm == HumanoidArm.RIGHT;
        state.rightHandItemStack = right ? entity.getMainHandItem() : entity.getOffhandItem();
        state.leftHandItemStack = right ? entity.getOffhandItem() : entity.getMainHandItem();
        state.headEquipment = entity.getItemBySlot(EquipmentSlot.HEAD);
        state.chestEquipment = entity.getItemBySlot(EquipmentSlot.CHEST);
        state.legsEquipment = entity.getItemBySlot(EquipmentSlot.LEGS);
        state.feetEquipment = entity.getItemBySlot(EquipmentSlot.FEET);
        state.showHat = entity.isModelPartShown(PlayerModelPart.HAT);
        state.showJacket = entity.isModelPartShown(PlayerModelPart.JACKET);
        state.showLeftPants = entity.isModelPartShown(PlayerModelPart.LEFT_PANTS_LEG);
        state.showRightPants = entity.isModelPartShown(PlayerModelPart.RIGHT_PANTS_LEG);
        state.showLeftSleeve = entity.isModelPartShown(PlayerModelPart.LEFT_SLEEVE);
        state.showRightSleeve = entity.isModelPartShown(PlayerModelPart.RIGHT_SLEEVE);
    }
}
