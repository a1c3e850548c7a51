// Stand-in for Minecraft 1.21.1's CraftingBookCategory: the recipe book group of a crafting recipe.
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory {
    BUILDING, REDSTONE, EQUIPMENT, MISC
}
