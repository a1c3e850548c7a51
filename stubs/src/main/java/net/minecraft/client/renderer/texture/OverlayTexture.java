// Stand-in for Minecraft 1.21.1's OverlayTexture: the packed overlay that means "no hurt or white flash".
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;
}
