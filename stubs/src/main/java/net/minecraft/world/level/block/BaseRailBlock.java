// Stand-in for Minecraft 1.21.1's BaseRailBlock: a flat rail track.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BaseRailBlock extends Block {
    public BaseRailBlock(Properties properties) { super(properties); }

    /**
     * Always the flat shape; real rails give ascending tracks a half-block height.
     */
    @Override protected VoxelShape getShape(BlockState s, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Block.box(0, 0, 0, 16, 2, 16); }
}
