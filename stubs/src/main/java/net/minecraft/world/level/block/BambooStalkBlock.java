// Stand-in for Minecraft 1.21.1's BambooStalkBlock: a bamboo stalk.
package net.minecraft.world.level.block;

public class BambooStalkBlock extends Block {
    public BambooStalkBlock(Properties properties) { super(properties); }
}
