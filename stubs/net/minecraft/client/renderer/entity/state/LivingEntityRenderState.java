// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.LivingEntityRenderState: only the members PackEngine calls.
package net.minecraft.client.renderer.entity.state;

/** A living entity's render state: body and head angles, in degrees. */
public class LivingEntityRenderState extends EntityRenderState {
    public float bodyRot;
    public float yRot;
    public float xRot;
}
