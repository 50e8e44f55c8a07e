// Stand-in for Minecraft's net.minecraft.client.renderer.entity.RenderLayerParent: only the members PackEngine calls.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

/** An entity renderer as its layers see it: the model they draw over. */
@FunctionalInterface
public interface RenderLayerParent<S extends EntityRenderState, M> {
    M getModel();
}
