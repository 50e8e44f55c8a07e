// Stand-in for Minecraft's net.minecraft.client.renderer.ItemInHandRenderer: only the members PackEngine calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * The first-person held item. Each tick the shown main-hand stack follows the player's: a new
 * stack lowers the hand, is swapped in at the bottom, and the hand rises again.
 */
public class ItemInHandRenderer {
    private final Minecraft minecraft;
    private final ItemStackRenderState itemRenderState = new ItemStackRenderState();
    private ItemStack mainHandItem = ItemStack.EMPTY;
    private float mainHandHeight;
    private float oMainHandHeight;

    public ItemInHandRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void tick() {
        oMainHandHeight = mainHandHeight;
        LocalPlayer player = minecraft.player;
        if (player == null) return;
        ItemStack held = player.getMainHandItem();
        // An equal stack is taken over without a dip.
        if (ItemStack.matches(mainHandItem, held)) mainHandItem = held;
        // The target is always 1 for the same stack, and only the main hand is tracked; the game
        // uses the cube of the player's attack strength, so the hand also dips after an attack,
        // and raises an off-hand stack the same way.
        float target = mainHandItem == held ? 1.0F : 0.0F;
        mainHandHeight += Math.max(-0.4F, Math.min(0.4F, target - mainHandHeight));
        // Lowered out of sight: the new stack is swapped in and rises from here.
        if (mainHandHeight < 0.1F) mainHandItem = held;
    }

    /** Host: the stack the first-person view shows in the main hand. */
    public ItemStack mainHandItem() {
        return mainHandItem;
    }

    /** Host: how far the main hand is raised, 0 (lowered) to 1, between the last two ticks. */
    public float mainHandHeight(float partialTick) {
        return oMainHandHeight + (mainHandHeight - oMainHandHeight) * partialTick;
    }

    /**
     * One arm with its item in first person: placed to its side, lowered by
     * {@code equippedProgress} (0 raised, 1 lowered) and moved along the swing, then the item is
     * drawn through its item model.
     */
    public void submitArmWithItem(AbstractClientPlayer player, float partialTicks, float pitch, InteractionHand hand,
                                  float swingProgress, ItemStack stack, float equippedProgress, PoseStack poseStack,
                                  SubmitNodeCollector collector, int packedLight) {
        boolean right = hand == InteractionHand.MAIN_HAND;
        float side = right ? 1.0F : -1.0F;
        poseStack.pushPose();
        // An empty stack submits nothing; the game draws the bare main-hand arm in that case, and
        // handles maps, crossbows and items in use before the general item path.
        if (!stack.isEmpty()) {
            float swing = (float) Math.sin(Math.sqrt(swingProgress) * Math.PI);
            poseStack.translate(side * (0.56F - 0.4F * swing), -0.52F - 0.6F * equippedProgress + 0.2F * swing,
                    -0.72F - 0.2F * swing);
            ItemDisplayContext context = right
                    ? ItemDisplayContext.FIRST_PERSON_RIGHT_HAND : ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
            minecraft.getItemModelResolver().updateForTopItem(itemRenderState, stack, context, player.level(),
                    player, player.getId() + context.ordinal());
            itemRenderState.submit(poseStack, collector, packedLight, OverlayTexture.NO_OVERLAY, 0);
        }
        poseStack.popPose();
    }
}
