// Stand-in for Minecraft 1.21.1's PotionContents: the potion an item stack carries.
package net.minecraft.world.item.alchemy;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public record PotionContents(Optional<Holder<Potion>> potion) {
    public static ItemStack createItemStack(Item item, Holder<Potion> potion) {
        ItemStack stack = new ItemStack(item);
        stack.set(DataComponents.POTION_CONTENTS, new PotionContents(Optional.of(potion)));
        return stack;
    }

    /**
     * idOf and fromId exist only in this stub; Minecraft's PotionContents also holds a custom
     * colour and custom effects.
     */
    public static String idOf(PotionContents contents) {
        return contents.potion.flatMap(Holder::unwrapKey).map(k -> k.location().toString()).orElse("");
    }

    public static PotionContents fromId(String id) {
        ResourceLocation loc = ResourceLocation.tryParse(id);
        if (id.isEmpty() || loc == null) return new PotionContents(Optional.empty());
        return new PotionContents(BuiltInRegistries.POTION.getHolder(ResourceKey.create(Registries.POTION, loc)).map(h -> (Holder<Potion>) h));
    }
}
