// Stand-in for Minecraft 1.21.1's DyeItem: the dye item of each colour.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;

public class DyeItem extends Item {
    private static final Map<DyeColor, DyeItem> BY_COLOR = new EnumMap<>(DyeColor.class);
    private final DyeColor color;

    public DyeItem(DyeColor color, Properties properties) {
        super(properties);
        this.color = color;
        BY_COLOR.put(color, this);
    }


    public static DyeItem byColor(DyeColor color) {
        Items.init();
        return BY_COLOR.get(color);
    }
}
