/*
 * Defines the fixed canvas grid of 32 pixels per block and up to 4x4 blocks. It converts paintings
 * between int pixel arrays and bytes, and validates sizes against that grid. Older 16-per-block
 * paintings and arbitrary sizes are mapped onto the grid by nearest-neighbour copying. `area` is
 * the size check that `blank`, `decode` and `upscaleLegacy` rely on.
 */
package com.zalletec.rangesmisc;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** Portable 1x1..4x4 painting pixels and exact legacy upscaling. */
public final class ArtworkPixels {
    public static final int PIXELS_PER_BLOCK = 32;
    public static final int MAX_BLOCKS = 4;
    /**
     * 128 * 128 = 16384 pixels, the 4x4-block maximum.
     */
    public static final int MAX_PIXELS = PIXELS_PER_BLOCK * MAX_BLOCKS * PIXELS_PER_BLOCK * MAX_BLOCKS;
    public static final int TRANSPARENT = 0;
    public static final int PAPER = 0xFFF4EAD7;

    private ArtworkPixels() {}

    public static boolean validSize(int width, int height) {
        return width >= 1 && height >= 1 && width <= MAX_BLOCKS && height <= MAX_BLOCKS;
    }

    public static int pixelWidth(int blocks) { return blocks * PIXELS_PER_BLOCK; }

    public static int area(int widthBlocks, int heightBlocks) {
        // This is the shared size guard; a 2x3 canvas yields 64 * 96 = 6144 pixels.
        if (!validSize(widthBlocks, heightBlocks)) throw new IllegalArgumentException("Canvas size outside 1..4 blocks");
        return pixelWidth(widthBlocks) * pixelWidth(heightBlocks);
    }

    public static int[] blank(int width, int height) {
        int[] result = new int[area(width, height)];
        Arrays.fill(result, PAPER);
        return result;
    }

    public static byte[] encode(int[] pixels) {
        if (pixels.length > MAX_PIXELS) throw new IllegalArgumentException("Painting exceeds 4x4 blocks");
        // `ByteBuffer` writes big-endian, four bytes per pixel, matching `decode`; 6144 pixels
        // become 24576 bytes.
        ByteBuffer buffer = ByteBuffer.allocate(pixels.length * Integer.BYTES);
        for (int pixel : pixels) buffer.putInt(pixel);
        return buffer.array();
    }

    public static int[] decode(byte[] bytes, int width, int height) {
        int expected = area(width, height);
        // Only the exact byte count for the stated size is accepted, so truncated or oversized
        // data is rejected.
        if (bytes.length != expected * Integer.BYTES) throw new IllegalArgumentException("Invalid painting byte count");
        int[] result = new int[expected];
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        for (int i = 0; i < expected; i++) result[i] = buffer.getInt();
        return result;
    }

    /** 0xRRGGBB -> opaque stored ARGB int. */
    public static int rgba(int rgb) { return 0xFF000000 | (rgb & 0xFFFFFF); }

    /** Legacy paintings used 16 pixels per block; each old pixel becomes a 2x2 block when upscaled. */
    public static boolean isLegacyArea(int count, int width, int height) {
        // A 2x2 legacy painting has 2 * 2 * 256 = 1024 pixels.
        return validSize(width, height) && count == width * height * 16 * 16;
    }

    public static int[] upscaleLegacy(int[] old, int width, int height) {
        if (!isLegacyArea(old.length, width, height)) throw new IllegalArgumentException("Not a legacy painting");
        int sourceWidth = width * 16;
        int destWidth = width * PIXELS_PER_BLOCK;
        int[] newPixels = new int[area(width, height)];
        for (int y = 0; y < height * PIXELS_PER_BLOCK; y++) for (int x = 0; x < destWidth; x++)
            newPixels[x + y * destWidth] = old[(x / 2) + (y / 2) * sourceWidth];
        return newPixels;
    }

    /** Fully-copied nearest-neighbor resize; source is never modified. */
    public static int[] resized(int[] src, int srcW, int srcH, int destW, int destH) {
        // The destination is capped at `MAX_PIXELS`, and the source length must equal its stated
        // dimensions.
        if (src.length != srcW * srcH || srcW < 1 || srcH < 1 || destW < 1 || destH < 1
                || destW * destH > MAX_PIXELS) throw new IllegalArgumentException("Invalid resize dimensions");
        int[] dst = new int[destW * destH];
        for (int y = 0; y < destH; y++) for (int x = 0; x < destW; x++)
            dst[x + y * destW] = src[Math.min(srcW - 1, x * srcW / destW) + Math.min(srcH - 1, y * srcH / destH) * srcW];
        return dst;
    }
}
