// Stand-in for Minecraft 1.21.1's LiquidBlock: water or lava standing in the world.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Every state gives the same fluid, unlike Minecraft, where the fluid follows LEVEL.
 */
public class LiquidBlock extends Block {
    private final FluidState fluid;

    public LiquidBlock(String fluid, Properties properties) {
        super(properties);
        this.fluid = new FluidState(fluid);
    }

    @Override protected FluidState getFluidState(BlockState state) { return fluid; }
    @Override protected VoxelShape getShape(BlockState s, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.empty(); }
}
