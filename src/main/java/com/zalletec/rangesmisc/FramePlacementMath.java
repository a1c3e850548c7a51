/*
 * Computes the next of 24 orientation indices for a rotation click under each placement mode,
 * using RotationWand's table to turn an index into a 3×3 matrix and back. Any mode value other
 * than 0 or 1 behaves as on-face, in both next and modeName.
 */
package com.zalletec.rangesmisc;

import net.minecraft.core.Direction;

/** Pure orientation rules for each placement mode. */
public final class FramePlacementMath {
    public static final int SIMPLE = 0;
    public static final int ADVANCED = 1;
    public static final int ON_FACE = 2;

    private FramePlacementMath() {
    }

    public static String modeName(int mode) {
        return switch (mode) {
            case SIMPLE -> "Simple 4-way";
            case ADVANCED -> "Advanced 24-way";
            default -> "On-face";
        };
    }

    /** Returns the next orientation for the given mode. Simple mode only turns an upright shape about Y. */
    public static int next(int current, int mode, Direction clickedFace) {
        current = Math.floorMod(current, 24);
        if (mode == ADVANCED) {
            return RotationWand.step(current, false);
        }
        if (mode == ON_FACE) {
            int[] currentMatrix = RotationWand.ROT[current];
            // Entries 2, 5 and 8, negated, give the direction the shape faces. If it does not face
            // the clicked side, it is remounted onto that side; otherwise it spins a step about
            // the clicked face's axis.
            Direction forward = Direction.getNearest(-currentMatrix[2], -currentMatrix[5], -currentMatrix[8]);
            if (forward != clickedFace) {
                return FrameShapes.mountOrientation(clickedFace, Direction.NORTH);
            }
            int[] spun = RotationWand.mul(RotationWand.axisRot(clickedFace.getAxis(),
                    clickedFace.getAxisDirection() == Direction.AxisDirection.POSITIVE), currentMatrix);
            return RotationWand.indexOf(spun);
        }

        int[] matrix = RotationWand.ROT[current];
        // Entry 4 is 1 only when the Y axis maps onto itself, meaning the shape is upright; any
        // tilted orientation resets to 0 instead of turning.
        if (matrix[4] != 1) {
            return 0;
        }
        return RotationWand.indexOf(
                RotationWand.mul(RotationWand.axisRot(Direction.Axis.Y, true), matrix));
    }
}
