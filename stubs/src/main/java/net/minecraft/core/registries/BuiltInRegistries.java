// Stand-in for Minecraft 1.21.1's BuiltInRegistries: the game's registries, looked up by key for the loader.
package net.minecraft.core.registries;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class BuiltInRegistries {
    private static final Map<ResourceLocation, Registry<?>> ALL = new LinkedHashMap<>();
    public static final Registry<Block> BLOCK = add(Registries.BLOCK, "minecraft:air");
    public static final Registry<Item> ITEM = add(Registries.ITEM, "minecraft:air");
    /**
     * No default here, so an unknown id gives null and an unregistered type has a null key; the
     * game's entity type registry defaults to minecraft:pig.
     */
    public static final Registry<EntityType<?>> ENTITY_TYPE = add(Registries.ENTITY_TYPE, null);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(Registries.BLOCK_ENTITY_TYPE, null);
    public static final Registry<MenuType<?>> MENU = add(Registries.MENU, null);
    public static final Registry<RecipeSerializer<?>> RECIPE_SERIALIZER = add(Registries.RECIPE_SERIALIZER, null);
    public static final Registry<Potion> POTION = add(Registries.POTION, null);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.CREATIVE_MODE_TAB, null);
    /** Data-driven in the game; kept here so the stand-in's world has one place for every registry. */
    public static final Registry<Biome> BIOME = add(Registries.BIOME, null);
    public static final Registry<PlacedFeature> PLACED_FEATURE = add(Registries.PLACED_FEATURE, null);

    private BuiltInRegistries() {}

    public static <T> Registry<T> add(ResourceKey<? extends Registry<T>> key, String defaultId) {
        Registry<T> r = new Registry<>(key, defaultId);
        ALL.put(key.location(), r);
        return r;
    }

    /** The registry named by a registry key's location, or null. */
    public static Registry<?> byKey(ResourceLocation location) { return ALL.get(location); }
}
