/*
 * Block classes for the coloured flowers and their crops, with colour names taken from
 * PaintSystem.COLORS. FlowerCrop uses its tint string to look up its seed and flower items in
 * RangesMisc.SEEDS and RangesMisc.FLOWER_ITEMS.
 */
package com.zalletec.rangesmisc;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootParams;

public final class Flowers {
    /**
     * An unmodifiable copy of the paint colour array as a list.
     */
    public static final List<String> COLORS = List.of(PaintSystem.COLORS);

    /**
     * A plain bush block; the codec is needed to override BushBlock's codec method.
     */
    public static final class ColoredFlower extends BushBlock {
        private static final MapCodec<ColoredFlower> CODEC = simpleCodec(ColoredFlower::new);

        @Override
        protected MapCodec<ColoredFlower> codec() {
            return CODEC;
        }

        public ColoredFlower(BlockBehaviour.Properties properties) {
            super(properties);
        }
    }

    public static final class FlowerCrop extends CropBlock {
        /**
         * Key into RangesMisc.SEEDS and RangesMisc.FLOWER_ITEMS, so each tint must have an entry
         * in both maps.
         */
        private final String tint;

        public FlowerCrop(String tint, BlockBehaviour.Properties properties) {
            super(properties);
            this.tint = tint;
        }

        @Override
        protected ItemLike getBaseSeedId() {
            // The seed item for this crop's tint.
            return RangesMisc.SEEDS.get(tint).get();
        }

        @Override
        protected List<ItemStack> getDrops(BlockState state, LootParams.Builder context) {
            // Drops come from this code, not from a loot table, and use a fresh random source
            // rather than one from the loot context.
            RandomSource random = RandomSource.create();
            List<ItemStack> out = new ArrayList<>();
            // A mature crop gives 1–2 flowers and 1–3 seeds, while any younger stage gives back
            // exactly one seed.
            if (isMaxAge(state)) {
                out.add(new ItemStack(RangesMisc.FLOWER_ITEMS.get(tint).get(), 1 + random.nextInt(2)));
                out.add(new ItemStack(RangesMisc.SEEDS.get(tint).get(), 1 + random.nextInt(3)));
            } else {
                out.add(new ItemStack(RangesMisc.SEEDS.get(tint).get(), 1));
            }
            return out;
        }
    }
}
