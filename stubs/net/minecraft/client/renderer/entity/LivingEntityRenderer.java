// Stand-in for Minecraft's net.minecraft.client.renderer.entity.LivingEntityRenderer: only the members
// PackEngine's hooks and the host call.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.entity.LivingEntity;

/** A living entity's renderer: its model, and the body and head angles in the state. */
public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected final M model;

    protected LivingEntityRenderer(M model) {
        this.model = model;
    }

    @Override
    public M getModel() {
        return model;
    }

    /** The body faces the entity's yaw, so the head's yaw relative to it is 0. */
    @Override
    public void extractRenderState(T entity, S state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        // Unlike Minecraft, body yaw here is the entity's own yaw rather than its interpolated
        // body rotation, and the head-relative yRot is always 0.
        state.bodyRot = entity.getYRot();
        state.yRot = 0.0F;
        state.xRot = entity.getXRot();
    }
}
