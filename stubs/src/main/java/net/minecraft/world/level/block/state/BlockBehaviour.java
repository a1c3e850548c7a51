// Stand-in for Minecraft 1.21.1's BlockBehaviour: a block's overridable behaviour and its Properties.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.function.Function;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final boolean hasCollision;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
    }

    protected abstract MapCodec<? extends Block> codec();

    /** A codec that makes the block from its properties. */
    public static <B extends Block> MapCodec<B> simpleCodec(Function<Properties, B> factory) {
        // The decoded block always gets fresh default Properties, so hardness, sounds and flags
        // are lost; the game's codec decodes the properties.
        return MapCodec.unit(() -> factory.apply(Properties.of()));
    }

    /** A full cube; air has no shape at all. */
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return properties.isAir ? Shapes.empty() : Shapes.block(); }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return hasCollision ? state.getShape(level, pos, context) : Shapes.empty();
    }

    protected RenderShape getRenderShape(BlockState state) { return RenderShape.MODEL; }

    protected FluidState getFluidState(BlockState state) { return FluidState.EMPTY; }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) { return InteractionResult.PASS; }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) {}

    /** Drops the block entity when the block itself is replaced. */
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (state.hasBlockEntity() && !state.is(newState.getBlock())) level.removeBlockEntity(pos);
    }

    /** The state after a neighbour changed shape; fences and walls connect here. */
    protected BlockState updateShape(BlockState state, Direction dir, BlockState neighbor, Level level, BlockPos pos, BlockPos neighborPos) { return state; }

    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moved) {}

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    protected boolean isRandomlyTicking(BlockState state) { return properties.isRandomlyTicking; }

    protected boolean isSignalSource(BlockState state) { return false; }

    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }

    protected int getDirectSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) { return 0; }

    protected boolean hasAnalogOutputSignal(BlockState state) { return false; }

    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) { return 0; }

    /** Whether the block can stand at pos (plants check the block below). */
    protected boolean canSurvive(BlockState state, BlockGetter level, BlockPos pos) { return true; }

    /**
     * Only the replaceable flag counts here; the game also refuses when the held item is this same
     * block.
     */
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) { return properties.replaceable; }

    /** Turns a "facing" direction or an axis a quarter about the vertical; others stay. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // In the game the default leaves the state as it is and each block turns its own
        // properties; here any property named facing is turned. A vertical facing that the
        // property allows is returned as it is. With no such facing, a quarter turn swaps AXIS X
        // and Z (X with CLOCKWISE_90 gives Z), while NONE, CLOCKWISE_180 and Y keep it.
        for (Property<?> p : state.getProperties()) {
            if (p.getName().equals("facing") && p.getValueClass() == Direction.class) {
                Direction d = (Direction) state.getValue(p);
                Direction turned = rotation.rotate(d);
                if (p.getPossibleValues().contains(turned)) return state.setValue((Property) p, turned);
            }
        }
        if (state.hasProperty(BlockStateProperties.AXIS) && rotation != Rotation.NONE && rotation != Rotation.CLOCKWISE_180) {
            Direction.Axis a = state.getValue(BlockStateProperties.AXIS);
            if (a != Direction.Axis.Y) return state.setValue(BlockStateProperties.AXIS, a == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
        }
        return state;
    }

    /** The block's drops from its loot table data, when it has one. */
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        return LootTable.forBlock(state.getBlock()).getRandomItems(params);
    }

    public static class Properties {
        boolean hasCollision = true, canOcclude = true, isRandomlyTicking, replaceable, dynamicShape, isAir;
        float destroyTime, explosionResistance;
        MapColor mapColor = MapColor.NONE;
        SoundType soundType = SoundType.STONE;

        public static Properties of() { return new Properties(); }

        public Properties strength(float hardness, float resistance) {
            destroyTime = hardness;
            explosionResistance = resistance;
            return this;
        }

        public Properties strength(float both) { return strength(both, both); }
        public Properties instabreak() { return strength(0); }
        public Properties noCollission() { hasCollision = false; canOcclude = false; return this; }
        public Properties noOcclusion() { canOcclude = false; return this; }
        public Properties dynamicShape() { dynamicShape = true; return this; }
        public Properties randomTicks() { isRandomlyTicking = true; return this; }
        public Properties replaceable() { replaceable = true; return this; }
        public Properties air() { isAir = true; return this; }
        public Properties mapColor(MapColor color) { mapColor = color; return this; }
        public Properties sound(SoundType type) { soundType = type; return this; }
    }
}
