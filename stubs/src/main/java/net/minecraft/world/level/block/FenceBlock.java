// Stand-in for Minecraft 1.21.1's FenceBlock: a post that connects to fences and to solid faces beside it.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Connects to any block tagged as a fence, and to any fence gate whatever its facing, and has no
 * WATERLOGGED property. In Minecraft, wooden fences do not join nether brick ones, a gate joins
 * only when turned across the fence, and leaves and some other blocks never connect.
 */
public class FenceBlock extends Block {
    public static final TagKey<Block> FENCES = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("fences"));
    public static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION = Map.of(Direction.NORTH, BlockStateProperties.NORTH,
            Direction.SOUTH, BlockStateProperties.SOUTH, Direction.WEST, BlockStateProperties.WEST, Direction.EAST, BlockStateProperties.EAST);

    public FenceBlock(Properties properties) {
        super(properties);
        BlockState s = stateDefinition.any();
        for (BooleanProperty p : PROPERTY_BY_DIRECTION.values()) s = s.setValue(p, false);
        registerDefaultState(s);
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(BlockStateProperties.NORTH, BlockStateProperties.EAST, BlockStateProperties.SOUTH, BlockStateProperties.WEST);
    }

    protected boolean connectsTo(BlockState other, BlockGetter level, BlockPos pos, Direction towards) {
        return other.is(FENCES) || other.getBlock() instanceof FenceGateBlock || other.isFaceSturdy(level, pos, towards.getOpposite());
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext c) {
        BlockState s = defaultBlockState();
        for (var e : PROPERTY_BY_DIRECTION.entrySet()) {
            BlockPos n = c.getClickedPos().relative(e.getKey());
            s = s.setValue(e.getValue(), connectsTo(c.getLevel().getBlockState(n), c.getLevel(), n, e.getKey()));
        }
        return s;
    }

    @Override
    protected BlockState updateShape(BlockState s, Direction dir, BlockState neighbor, Level level, BlockPos pos, BlockPos neighborPos) {
        BooleanProperty p = PROPERTY_BY_DIRECTION.get(dir);
        return p == null ? s : s.setValue(p, connectsTo(neighbor, level, neighborPos, dir));
    }

    @Override
    protected VoxelShape getShape(BlockState s, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        VoxelShape shape = Block.box(6, 0, 6, 10, 16, 10);
        if (s.getValue(BlockStateProperties.NORTH)) shape = Shapes.or(shape, Block.box(7, 6, 0, 9, 15, 6));
        if (s.getValue(BlockStateProperties.SOUTH)) shape = Shapes.or(shape, Block.box(7, 6, 10, 9, 15, 16));
        if (s.getValue(BlockStateProperties.WEST)) shape = Shapes.or(shape, Block.box(0, 6, 7, 6, 15, 9));
        if (s.getValue(BlockStateProperties.EAST)) shape = Shapes.or(shape, Block.box(10, 6, 7, 16, 15, 9));
        return shape;
    }
}
