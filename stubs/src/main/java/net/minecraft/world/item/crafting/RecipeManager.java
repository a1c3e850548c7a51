// Stand-in for Minecraft 1.21.1's RecipeManager: the recipes read from data/<namespace>/recipe, looked up for a crafting grid.
package net.minecraft.world.item.crafting;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class RecipeManager {
    private final Map<ResourceLocation, CustomRecipe> recipes = new LinkedHashMap<>();

    /** The host's data loading adds each recipe file it can read. */
    public void add(ResourceLocation id, CustomRecipe recipe) { recipes.put(id, recipe); }

    /** The first recipe that fits the grid's size and matches its stacks. */
    public Optional<CustomRecipe> getRecipeFor(CraftingInput input, Level level) {
        return recipes.values().stream().filter(r -> r.canCraftInDimensions(input.width(), input.height()) && r.matches(input, level)).findFirst();
    }
}
