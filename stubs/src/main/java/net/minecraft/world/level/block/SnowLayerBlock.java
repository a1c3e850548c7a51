// Stand-in for Minecraft 1.21.1's SnowLayerBlock: a thin layer of snow.
package net.minecraft.world.level.block;

public class SnowLayerBlock extends Block {
    public SnowLayerBlock(Properties properties) { super(properties); }
}
