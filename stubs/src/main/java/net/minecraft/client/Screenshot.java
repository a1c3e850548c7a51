// Stand-in for Minecraft 1.21.1's Screenshot: copies the render target's pixels into a NativeImage.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;

public class Screenshot {
    public static NativeImage takeScreenshot(RenderTarget target) {
        NativeImage image = new NativeImage(target.width, target.height, false);
        for (int y = 0; y < target.height; y++) for (int x = 0; x < target.width; x++) {
            int argb = target.pixels[x + y * target.width];
            // ARGB to the image's ABGR: swap red and blue.
            image.setPixelRGBA(x, y, argb & 0xFF00FF00 | argb >> 16 & 0xFF | (argb & 0xFF) << 16);
        }
        return image;
    }
}
