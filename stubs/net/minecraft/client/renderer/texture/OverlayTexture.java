// Stand-in for Minecraft's net.minecraft.client.renderer.texture.OverlayTexture: only the members PackEngine calls.
package net.minecraft.client.renderer.texture;

/** Packed overlay coordinates (hurt tint and white flash). */
public final class OverlayTexture {
    public static final int NO_WHITE_U = 0;
    public static final int RED_OVERLAY_V = 3;
    public static final int WHITE_OVERLAY_V = 10;
    public static final int NO_OVERLAY = pack(NO_WHITE_U, WHITE_OVERLAY_V);

    private OverlayTexture() {
    }

    public static int pack(int u, int v) {
        return u | v << 16;
    }
}
