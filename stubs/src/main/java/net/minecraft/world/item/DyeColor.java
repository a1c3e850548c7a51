// Stand-in for Minecraft 1.21.1's DyeColor: the sixteen dye colours with ids and tint colours.
package net.minecraft.world.item;

import java.util.Locale;

public enum DyeColor {
    WHITE(0xF0F0F0), ORANGE(0xF07F1F), MAGENTA(0xC050C0), LIGHT_BLUE(0x40B0E0),
    YELLOW(0xF8D040), LIME(0x80C820), PINK(0xF090B0), GRAY(0x404448),
    LIGHT_GRAY(0x989890), CYAN(0x189098), PURPLE(0x8030B0), BLUE(0x3040A0),
    BROWN(0x805030), GREEN(0x587020), RED(0xB03028), BLACK(0x1C1C20);

    private final int rgb;

    DyeColor(int rgb) { this.rgb = rgb; }

    public String getName() { return name().toLowerCase(Locale.ROOT); }
    /** Opaque ARGB tint. */
    public int getTextureDiffuseColor() { return 0xFF000000 | rgb; }

    /** Out-of-range ids give WHITE. */
    public static DyeColor byId(int id) { return id >= 0 && id < values().length ? values()[id] : WHITE; }
}
