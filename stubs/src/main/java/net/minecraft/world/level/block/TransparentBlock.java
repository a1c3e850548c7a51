// Stand-in for Minecraft 1.21.1's TransparentBlock: a glass-like full block.
package net.minecraft.world.level.block;

public class TransparentBlock extends Block {
    public TransparentBlock(Properties properties) { super(properties); }
}
