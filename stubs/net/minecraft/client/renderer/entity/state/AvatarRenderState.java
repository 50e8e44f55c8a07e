// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.AvatarRenderState: only the members PackEngine calls.
package net.minecraft.client.renderer.entity.state;

/** A player-like render state: the entity id and which skin layers are shown. */
public class AvatarRenderState extends HumanoidRenderState {
    public int id;
    public boolean showHat = true;
    public boolean showJacket = true;
    public boolean showLeftPants = true;
    public boolean showRightPants = true;
    public boolean showLeftSleeve = true;
    public boolean showRightSleeve = true;
}
