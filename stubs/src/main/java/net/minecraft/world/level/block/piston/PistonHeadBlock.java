// Stand-in for Minecraft 1.21.1's PistonHeadBlock: the pushed-out head of a piston.
package net.minecraft.world.level.block.piston;

import net.minecraft.world.level.block.Block;

public class PistonHeadBlock extends Block {
    public PistonHeadBlock(Properties properties) { super(properties); }
}
