// Stand-in for Minecraft 1.21.1's LightTexture: packing of block and sky light (0-15 each) into one int.
package net.minecraft.client.renderer;

public class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;

    public static int pack(int blockLight, int skyLight) { return blockLight << 4 | skyLight << 20; }
}
