/*
 * Implements a shapeless crafting rule: exactly one blueprint item and exactly one block item
 * produce the blueprint's shape. `parse` decides validity for both `matches` and `assemble`,
 * returning null for any extra, duplicate or unsuitable ingredient. `assemble` looks up the shape
 * under the blueprint's map key and records the material in the result's custom data as a block id
 * under "source" plus a "paint" value. If the material is itself a shaped block carrying a
 * "source", that source and its paint carry over instead of the shape block's own id.
 */
package com.zalletec.rangesmisc;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;

/** A blueprint plus one usable, non-plant-like block crafts the blueprint's shape in that
 * block's material. */
public final class BlueprintCrafting extends CustomRecipe {
    public BlueprintCrafting(CraftingBookCategory category) { super(category); }

    /**
     * `shape` is the `BLUEPRINTS` key that `assemble` later looks up in `SHAPES`.
     */
    private record Ingredients(String shape, ItemStack source) {}

    private Ingredients parse(CraftingInput input) {
        String shape = null;
        ItemStack source = ItemStack.EMPTY;
        for (int i = 0; i < input.size(); i++) {
            ItemStack stack = input.getItem(i);
            if (stack.isEmpty()) continue;
            boolean blueprint = false;
            for (var entry : RangesMisc.BLUEPRINTS.entrySet())
                if (stack.is(entry.getValue().get())) {
                    // A second blueprint makes the grid invalid.
                    if (shape != null) return null;
                    shape = entry.getKey(); blueprint = true; break; }
            if (!blueprint) {
                // Anything that is not a blueprint must be the single source block, and it must be
                // a block item that passes `usable`; otherwise the grid fails.
                if (!source.isEmpty() || !(stack.getItem() instanceof BlockItem block) || !usable(block.getBlock()))
                    return null;
                source = stack;
            }
        }
        // Empty grids, or grids missing either part, also fail.
        return shape != null && !source.isEmpty() ? new Ingredients(shape, source) : null;
    }

    private static boolean usable(Block block) {
        BlockState state = block.defaultBlockState();
        // This rejects air, blocks with a fluid, and listed plant-like classes. The registry path
        // is then matched on substrings, so "oak_sapling" and also "grass_block" or "snow_block"
        // are refused.
        return !state.isAir() && state.getFluidState().isEmpty() && !(block instanceof BushBlock)
                && !(block instanceof LeavesBlock) && !(block instanceof LiquidBlock)
                && !(block instanceof SnowLayerBlock)
                && !BuiltInRegistries.BLOCK.getKey(block).getPath().matches(".*(flower|crop|plant|sapling|grass|leaves|vine|snow|water|lava|torch|rail).*");
    }

    @Override public boolean matches(CraftingInput input, Level level) { return parse(input) != null; }

    @Override
    public ItemStack assemble(CraftingInput input, HolderLookup.Provider registries) {
        Ingredients ingredients = parse(input);
        if (ingredients == null) return ItemStack.EMPTY;
        // The cast holds because `parse` accepted only a `BlockItem` source.
        Block block = ((BlockItem) ingredients.source().getItem()).getBlock();
        var shape = RangesMisc.SHAPES.get(ingredients.shape());
        // A blueprint key with no matching shape yields nothing rather than failing.
        if (shape == null) return ItemStack.EMPTY;
        ItemStack result = new ItemStack(shape.get());
        CompoundTag tag = new CompoundTag();
        CustomData original = ingredients.source().get(DataComponents.CUSTOM_DATA);
        // This copies the material already recorded on a shaped block, so re-crafting keeps the
        // first material rather than the shape block itself.
        if (MaterialBlocks.isMaterialShape(block) && original != null
                && original.copyTag().contains("source")) {
            tag.putString("source", original.copyTag().getString("source"));
            tag.putInt("paint", original.copyTag().contains("paint")
                    ? original.copyTag().getInt("paint") : -1);
        } else {
            tag.putString("source", BuiltInRegistries.BLOCK.getKey(block).toString());
            tag.putInt("paint", -1);
        }
        result.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return result;
    }

    /**
     * At least two slots are required, because the recipe needs two items.
     */
    @Override public boolean canCraftInDimensions(int width, int height) { return width * height >= 2; }
    @Override public RecipeSerializer<?> getSerializer() { return RangesMisc.BLUEPRINT_RECIPE.get(); }
}
