package com.zalletec.rangesmisc;

/**
 * Automatic exposure correction for captured scenery.
 *
 * <p>A pure RGBA->RGBA transform: dark images are brightened with a gamma curve chosen
 * from a high luminance percentile; images that are already bright are left alone.
 */
public final class SceneryExposure {
    private SceneryExposure() {
    }

    /** Returns a new transformed array, or the source itself when no correction is needed. */
    public static int[] autoExpose(int[] src) {
        // Null and empty input are returned as given.
        if (src == null || src.length == 0) {
            return src;
        }

        int[] histogram = new int[256];
        int visible = 0;
        for (int argb : src) {
            // Fully transparent pixels stay out of the histogram and are copied unchanged.
            if (argb >>> 24 == 0) {
                continue;
            }
            int red = (argb >>> 16) & 0xff;
            int green = (argb >>> 8) & 0xff;
            int blue = argb & 0xff;
            // The weights sum to 256, so with the +128 rounding, white gives exactly 255.
            int luminance = (54 * red + 183 * green + 19 * blue + 128) >> 8;
            histogram[Math.min(255, luminance)]++;
            visible++;
        }
        if (visible == 0) {
            return src;
        }

        // Luminance at the 78th percentile of the visible pixels.
        int threshold = (int) Math.ceil(visible * 0.78);
        // For example, 100 visible pixels give threshold 78, and level becomes the lowest
        // luminance with at least 78 pixels at or below it.
        int running = 0;
        int level = 255;
        for (int i = 0; i < 256; i++) {
            running += histogram[i];
            if (running >= threshold) {
                level = i;
                break;
            }
        }
        // Bright images return the same array, not a copy.
        if (level >= 154) {
            return src;
        }

        // Gamma that maps the percentile level to 157/255, limited to [0.42, 1].
        double normalized = Math.max(0.00392156862745098, level / 255.0);
        double gamma = Math.max(0.42, Math.min(1.0, Math.log(0.615686274509804) / Math.log(normalized)));

        int[] curve = new int[256];
        for (int i = 0; i < 256; i++) {
            curve[i] = Math.min(255, (int) Math.round(255.0 * Math.pow(i / 255.0, gamma)));
        }

        // The clone carries transparent pixels over; every other pixel keeps its alpha.
        int[] out = src.clone();
        for (int i = 0; i < src.length; i++) {
            int argb = src[i];
            if (argb >>> 24 == 0) {
                continue;
            }
            int red = curve[(argb >>> 16) & 0xff];
            int green = curve[(argb >>> 8) & 0xff];
            int blue = curve[argb & 0xff];
            out[i] = (argb & 0xff000000) | (red << 16) | (green << 8) | blue;
        }
        return out;
    }
}
