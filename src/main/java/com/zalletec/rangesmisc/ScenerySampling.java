package com.zalletec.rangesmisc;

/**
 * Maps canvas rows to source image rows. Each canvas row takes three samples, centred at
 * (row + 0.5/3), (row + 1.5/3) and (row + 2.5/3) of the scaled crop height.
 */
public final class ScenerySampling {
    private ScenerySampling() {
    }

    public static int sourceY(int yMin, int captureHeight, int canvasHeight, int row,
                              int captureRow, int frameHeight) {
        if (canvasHeight <= 0 || captureHeight <= 0 || frameHeight <= 0
                || row < 0 || row >= canvasHeight || captureRow < 0 || captureRow >= 3) {
            throw new IllegalArgumentException("Invalid capture geometry");
        }
        // Example: captureHeight 90, canvasHeight 30, row 2, captureRow 1 give (2 + 0.5) * 3 =
        // 7.5, so y is yMin + 7. The clamp keeps y inside the frame.
        double sample = (row + (captureRow + 0.5d) / 3.0d) * captureHeight / canvasHeight;
        int y = yMin + (int) sample;
        return Math.max(0, Math.min(frameHeight - 1, y));
    }
}
