// Stand-in for Minecraft 1.21.1's DynamicTexture: a texture made from a NativeImage; upload copies the pixels as the GPU would hold them.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;

public class DynamicTexture {
    private final NativeImage pixels;
    private int[] uploaded;

    public DynamicTexture(NativeImage pixels) { this.pixels = pixels; }

    public void upload() {
        int w = pixels.getWidth(), h = pixels.getHeight();
        uploaded = new int[w * h];
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) uploaded[x + y * w] = pixels.getPixelRGBA(x, y);
    }

    /** The ABGR pixels of the last upload, or null before the first. */
    public int[] uploadedPixels() { return uploaded; }

    public void close() { uploaded = null; }
}
