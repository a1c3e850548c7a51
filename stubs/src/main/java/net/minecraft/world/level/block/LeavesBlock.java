// Stand-in for Minecraft 1.21.1's LeavesBlock: leaves that let light through.
package net.minecraft.world.level.block;

public class LeavesBlock extends Block {
    public LeavesBlock(Properties properties) { super(properties); }
}
