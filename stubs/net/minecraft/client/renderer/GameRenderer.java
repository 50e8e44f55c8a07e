// Stand-in for Minecraft's net.minecraft.client.renderer.GameRenderer: only the members PackEngine calls.
package net.minecraft.client.renderer;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.state.GameRenderState;

/** The frame renderer: owns the main camera, the frame settings and the first-person hand renderer. */
public class GameRenderer {
    private final Camera mainCamera = new Camera();
    private final GameRenderState gameRenderState = new GameRenderState();
    public final ItemInHandRenderer itemInHandRenderer;

    public GameRenderer(Minecraft minecraft) {
        this.itemInHandRenderer = new ItemInHandRenderer(minecraft);
    }

    public Camera mainCamera() {
        return mainCamera;
    }

    public GameRenderState gameRenderState() {
        return gameRenderState;
    }

    public ItemInHandRenderer getItemInHandRenderer() {
        return itemInHandRenderer;
    }

    public void tick() {
        itemInHandRenderer.tick();
    }
}
