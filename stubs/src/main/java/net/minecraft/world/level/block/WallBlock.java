// Stand-in for Minecraft 1.21.1's WallBlock: a post with low sides that connect to walls and solid faces.
package net.minecraft.world.level.block;

import java.util.Map;

import com.mojang.serialization.MapCodec;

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
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.WallSide;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WallBlock extends Block {
    public static final MapCodec<WallBlock> CODEC = simpleCodec(WallBlock::new);
    public static final TagKey<Block> WALLS = TagKey.create(Registries.BLOCK, ResourceLocation.withDefaultNamespace("walls"));
    public static final Map<Direction, EnumProperty<WallSide>> PROPERTY_BY_DIRECTION = Map.of(Direction.NORTH, BlockStateProperties.NORTH_WALL,
            Direction.SOUTH, BlockStateProperties.SOUTH_WALL, Direction.WEST, BlockStateProperties.WEST_WALL, Direction.EAST, BlockStateProperties.EAST_WALL);

    public WallBlock(Properties properties) {
        super(properties);
        BlockState s = stateDefinition.any().setValue(BlockStateProperties.UP, true);
        for (var p : PROPERTY_BY_DIRECTION.values()) s = s.setValue(p, WallSide.NONE);
        registerDefaultState(s);
    }

    @Override protected MapCodec<? extends WallBlock> codec() { return CODEC; }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Only the post and four sides are state here; the game's wall also has a waterlogged
        // property.
        builder.add(BlockStateProperties.UP, BlockStateProperties.NORTH_WALL, BlockStateProperties.EAST_WALL, BlockStateProperties.SOUTH_WALL, BlockStateProperties.WEST_WALL);
    }

    protected boolean connectsTo(BlockState other, BlockGetter level, BlockPos pos, Direction towards) {
        // A fence gate joins from any side here, while the game joins it only when the gate faces
        // along the wall.
        return other.is(WALLS) || other.getBlock() instanceof FenceGateBlock || other.isFaceSturdy(level, pos, towards.getOpposite());
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext c) {
        BlockState s = defaultBlockState();
        for (Direction d : PROPERTY_BY_DIRECTION.keySet()) {
            BlockPos n = c.getClickedPos().relative(d);
            s = updateShape(s, d, c.getLevel().getBlockState(n), c.getLevel(), c.getClickedPos(), n);
        }
        return s;
    }

    @Override
    protected BlockState updateShape(BlockState s, Direction dir, BlockState neighbor, Level level, BlockPos pos, BlockPos neighborPos) {
        EnumProperty<WallSide> p = PROPERTY_BY_DIRECTION.get(dir);
        // Sides here are only LOW or NONE; in the game a side becomes TALL when the block above
        // covers it.
        if (p != null) s = s.setValue(p, connectsTo(neighbor, level, neighborPos, dir) ? WallSide.LOW : WallSide.NONE);
        boolean ns = s.getValue(BlockStateProperties.NORTH_WALL) != WallSide.NONE && s.getValue(BlockStateProperties.SOUTH_WALL) != WallSide.NONE;
        boolean we = s.getValue(BlockStateProperties.WEST_WALL) != WallSide.NONE && s.getValue(BlockStateProperties.EAST_WALL) != WallSide.NONE;
        int sides = 0;
        // The post depends only on these four sides here; the game also keeps it raised for some
        // blocks placed on top.
        for (var q : PROPERTY_BY_DIRECTION.values()) if (s.getValue(q) != WallSide.NONE) sides++;
        // A straight run needs no post.
        return s.setValue(BlockStateProperties.UP, !((ns || we) && sides == 2));
    }

    @Override
    protected VoxelShape getShape(BlockState s, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        VoxelShape shape = s.getValue(BlockStateProperties.UP) ? Block.box(4, 0, 4, 12, 16, 12) : Shapes.empty();
        if (s.getValue(BlockStateProperties.NORTH_WALL) != WallSide.NONE) shape = Shapes.or(shape, Block.box(5, 0, 0, 11, 14, 8));
        if (s.getValue(BlockStateProperties.SOUTH_WALL) != WallSide.NONE) shape = Shapes.or(shape, Block.box(5, 0, 8, 11, 14, 16));
        if (s.getValue(BlockStateProperties.WEST_WALL) != WallSide.NONE) shape = Shapes.or(shape, Block.box(0, 0, 5, 8, 14, 11));
        if (s.getValue(BlockStateProperties.EAST_WALL) != WallSide.NONE) shape = Shapes.or(shape, Block.box(8, 0, 5, 16, 14, 11));
        return shape;
    }
}
