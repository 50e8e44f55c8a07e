// Stand-in for Minecraft's net.minecraft.client.renderer.state.GameRenderState: only the members PackEngine calls.
package net.minecraft.client.renderer.state;

/** Per-frame settings of the renderer. */
public class GameRenderState {
    private boolean useShaderTransparency;

    /** True with the "fabulous" graphics setting, where translucency goes to separate targets. */
    public boolean useShaderTransparency() {
        return useShaderTransparency;
    }

    public void setUseShaderTransparency(boolean useShaderTransparency) {
        this.useShaderTransparency = useShaderTransparency;
    }
}
