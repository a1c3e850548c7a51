// Stand-in for Minecraft 1.21.1's RenderTarget: a framebuffer kept as ARGB ints, top row first, filled by whoever renders the frame.
package com.mojang.blaze3d.pipeline;

public class RenderTarget {
    public final int width, height;
    public final int[] pixels;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }
}
