package com.zalletec.rangesmisc;

import java.awt.Color;

/** HSV conversions for the canvas editor's colour picker; all components are 0..1. */
public final class ArtColorPicker {
    private ArtColorPicker() {}

    /** Hue, saturation and value of 0xRRGGBB; the alpha byte is ignored. */
    public static float[] hsv(int rgb) {
        return Color.RGBtoHSB(rgb >> 16 & 255, rgb >> 8 & 255, rgb & 255, null);
    }

    /** 0xRRGGBB of the colour; hue wraps, so 1 equals 0. */
    public static int rgb(float hue, float saturation, float value) {
        return Color.HSBtoRGB(hue, saturation, value) & 0xFFFFFF;
    }
}
