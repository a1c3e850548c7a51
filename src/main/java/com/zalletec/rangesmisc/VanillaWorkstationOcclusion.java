package com.zalletec.rangesmisc;

import java.util.Set;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Villager workstation blocks whose model is not a full cube: the brewing stand, the cauldrons
 * (empty and filled), composter, grindstone, lectern and stonecutter. A face beside one can show
 * through its gaps, so it must not be culled.
 */
public final class VanillaWorkstationOcclusion {
    private static final Set<Block> OPEN_MODELS = Set.of(Blocks.BREWING_STAND, Blocks.CAULDRON, Blocks.WATER_CAULDRON,
            Blocks.LAVA_CAULDRON, Blocks.POWDER_SNOW_CAULDRON, Blocks.COMPOSTER, Blocks.GRINDSTONE, Blocks.LECTERN, Blocks.STONECUTTER);

    private VanillaWorkstationOcclusion() {}

    public static boolean hasOpenModel(BlockState state) {
        return OPEN_MODELS.contains(state.getBlock());
    }
}
