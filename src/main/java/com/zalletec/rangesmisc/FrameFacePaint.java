/*
 * Keeps one paint value per face in a six-int array indexed by Direction ordinal: -1 means no
 * override, -2 means the face was cleared, and 0..15 is a color. read and write move the array to
 * and from the "paint_faces" int array tag. apply and clear change one face and report whether
 * anything changed, and effective resolves a face against a fallback. rotatedFace maps a model
 * face through one of the 24 matrices in RotationWand.ROT.
 */
package com.zalletec.rangesmisc;

import java.util.Arrays;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;

/** Per-face paint storage. */
public final class FrameFacePaint {
    public static final String NBT_KEY = "paint_faces";
    private FrameFacePaint() {}

    public static int[] blank() {
        int[] colors = new int[6]; Arrays.fill(colors, -1); return colors;
    }

    public static boolean hasOverrides(int[] colors) {
        if (colors == null) return false;
        for (int color : colors) if (color != -1) return true;
        return false;
    }

    public static int[] read(CompoundTag tag) {
        int[] colors = blank();
        // Missing faces and out-of-range stored values stay -1, so a short or corrupt array still
        // yields six valid entries.
        if (tag != null && tag.contains(NBT_KEY, Tag.TAG_INT_ARRAY)) {
            int[] saved = tag.getIntArray(NBT_KEY);
            for (int face = 0; face < Math.min(6, saved.length); face++)
                if (saved[face] >= -2 && saved[face] < 16) colors[face] = saved[face];
        }
        return colors;
    }

    public static void write(CompoundTag tag, int[] colors) {
        // When every face is -1 the key is removed, so unpainted items carry no paint tag.
        if (!hasOverrides(colors)) { tag.remove(NBT_KEY); return; }
        tag.putIntArray(NBT_KEY, Arrays.copyOf(colors, 6));
    }

    /** Resolves a face, preferring the per-face override over the fallback color. */
    public static int effective(int[] colors, int fallback, Direction worldFace) {
        if (colors == null || colors.length != 6) return fallback;
        int color = colors[worldFace.ordinal()];
        // -1 means no override, -2 means the face was explicitly cleared
        if (color == -1) return fallback;
        return color == -2 ? -1 : color;
    }

    public static boolean apply(int[] colors, Direction worldFace, int paint) {
        // Returns false for a paint outside 0..15 or the same color, letting callers skip
        // redundant updates.
        if (paint < 0 || paint > 15 || colors[worldFace.ordinal()] == paint) return false;
        colors[worldFace.ordinal()] = paint; return true;
    }

    public static boolean clear(int[] colors, Direction worldFace, int fallback) {
        // With a real fallback, clearing stores -2 so that effective returns -1 instead of the
        // fallback; with no fallback, -1 already gives that result.
        int cleared = fallback >= 0 ? -2 : -1;
        if (colors[worldFace.ordinal()] == cleared) return false;
        colors[worldFace.ordinal()] = cleared; return true;
    }

    /** Transforms a model-space face to the current world orientation. */
    public static Direction rotatedFace(Direction original, int orient) {
        // The row is read as a row-major 3×3 matrix applied to the face's unit step vector, and
        // getNearest turns the result back into a Direction.
        int[] m = RotationWand.ROT[Math.floorMod(orient, 24)];
        int x = original.getStepX(), y = original.getStepY(), z = original.getStepZ();
        return Direction.getNearest(
                m[0]*x + m[1]*y + m[2]*z,
                m[3]*x + m[4]*y + m[5]*z,
                m[6]*x + m[7]*y + m[8]*z);
    }
}
