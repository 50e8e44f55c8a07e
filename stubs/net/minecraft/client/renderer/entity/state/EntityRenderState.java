// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.EntityRenderState: only the members PackEngine calls.
package net.minecraft.client.renderer.entity.state;

/** What a renderer draws an entity from, filled in before the draw. */
public class EntityRenderState {
    public double x;
    public double y;
    public double z;
    public float ageInTicks;
    public int lightCoords = 0xF000F0;
    public boolean isInvisible;
}
