// Stand-in for Minecraft 1.21.1's DataComponents: the item stack components the mod reads and writes.
package net.minecraft.core.component;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.component.CustomData;

public final class DataComponents {
    private DataComponents() {}

    public static final DataComponentType<CustomData> CUSTOM_DATA = new DataComponentType<>("minecraft:custom_data",
            (t, v) -> t.put("minecraft:custom_data", v.copyTag()), t -> CustomData.of(t.getCompound("minecraft:custom_data")));
    public static final DataComponentType<Component> ITEM_NAME = new DataComponentType<>("minecraft:item_name",
            (t, v) -> t.putString("minecraft:item_name", v.getString()), t -> Component.literal(t.getString("minecraft:item_name")));
    /**
     * Not saved here, as it has no writer or reader; the game stores the max stack size with the
     * item.
     */
    public static final DataComponentType<Integer> MAX_STACK_SIZE = new DataComponentType<>("minecraft:max_stack_size", null, null);
    public static final DataComponentType<PotionContents> POTION_CONTENTS = new DataComponentType<>("minecraft:potion_contents",
            (t, v) -> t.putString("minecraft:potion_contents", PotionContents.idOf(v)), t -> PotionContents.fromId(t.getString("minecraft:potion_contents")));
}
