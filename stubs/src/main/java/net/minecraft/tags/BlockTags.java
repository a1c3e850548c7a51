// Stand-in for Minecraft 1.21.1's BlockTags: the vanilla block tags the mod tests; members come from data.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> CROPS = tag("crops");
    public static final TagKey<Block> FLOWERS = tag("flowers");
    public static final TagKey<Block> SAPLINGS = tag("saplings");
    public static final TagKey<Block> LEAVES = tag("leaves");
    public static final TagKey<Block> CORALS = tag("corals");
    public static final TagKey<Block> FIRE = tag("fire");

    private BlockTags() {}

    private static TagKey<Block> tag(String name) { return TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace(name)); }
}
