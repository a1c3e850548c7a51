// Stand-in for Minecraft 1.21.1's WallSide: the height of a wall side.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public enum WallSide implements StringRepresentable {
    NONE, LOW, TALL;

    @Override public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
}
