/*
 * Hangs multi-block paintings on walls as grids of invisible panel blocks. CanvasItem placement
 * searches for a clear area around the clicked spot whose every cell has solid backing, then fills
 * it with panels facing out of the wall. The art data is copied into the panel at offset zero, the
 * master, while every other panel stores only the master's position as its origin, and findRoot
 * resolves any panel back to it. Breaking any panel removes the rest of the grid and drops one
 * painting item, and the REMOVING flag keeps the cascaded removals from dropping more. Block
 * entity data reaches clients through the update tag and packet.
 */
package com.zalletec.rangesmisc;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class WallPainting {
    private WallPainting() {}

    /**
     * Panel block, invisible and without collision; FACING is the wall face the painting was hung
     * on, so it points away from the wall.
     */
    public static final class WallBlock extends BaseEntityBlock {
        private static final MapCodec<WallBlock> CODEC = simpleCodec(WallBlock::new);
        public WallBlock(BlockBehaviour.Properties props) { super(props); registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)); }
        @Override protected MapCodec<WallBlock> codec() { return CODEC; }
        @Override protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) { builder.add(FACING); }
        @Override public BlockEntity newBlockEntity(BlockPos pos, BlockState state) { return new CanvasEntity(pos, state); }
        @Override protected RenderShape getRenderShape(BlockState state) { return RenderShape.INVISIBLE; }
        /**
         * A one-pixel-thick slab against the wall, on the side opposite FACING; it has no
         * collision, so it only serves outlines and clicks.
         */
        @Override protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
            // For NORTH the slab spans z 15 to 16 in pixel units, the south edge of the cell,
            // which touches the wall block behind it.
            return switch (state.getValue(FACING)) {
                case NORTH -> Block.box(0, 0, 15, 16, 16, 16);
                case SOUTH -> Block.box(0, 0, 0, 16, 16, 1);
                case EAST -> Block.box(0, 0, 0, 1, 16, 16);
                case WEST -> Block.box(15, 0, 0, 16, 16, 16);
                // Needed because Direction has six constants; HORIZONTAL_FACING only ever holds
                // the four cases above.
                default -> Shapes.empty();
            };
        }
        @Override protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.empty(); }
        /**
         * Shows title, artist and signed state in the action bar on the server; success is
         * returned on both sides even when no master is found, so the click is consumed.
         */
        @Override protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
            var root = findRoot(level, pos);
            if (root != null && !level.isClientSide) player.displayClientMessage(Component.literal(root.title + "  •  " + root.artist + "  •  " + (root.signed ? "Signed" : "Unsigned")), true);
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
        @Override protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
            // Runs only when the block really changes to another block, on the server, and not
            // during the cascade below.
            if (!state.is(newState.getBlock()) && !level.isClientSide && !REMOVING.get()) {
                var root = findRoot(level, pos);
                // A blank artId skips both the drop and the removal of the other panels.
                if (root != null && root.isMaster && !root.artId.isBlank()) {
                    // The item is built before removal, while the master's block entity and its
                    // art data still exist.
                    ItemStack give = root.asItem();
                    try {
                        // Each removeBlock below re-enters onRemove for that panel; the flag makes
                        // those calls skip this branch, and finally resets it even if a removal
                        // throws.
                        REMOVING.set(true);
                        // Uses the same right direction as placement, so the loops retrace the
                        // width × height footprint from the root.
                        Direction right = root.getBlockState().getValue(FACING).getCounterClockWise();
                        for (int y = 0; y < root.height; y++) for (int x = 0; x < root.width; x++) {
                            BlockPos target = root.getBlockPos().relative(right, x).above(y);
                            // Skips the panel already being removed and any cell that is no longer
                            // a panel.
                            if (!target.equals(pos) && level.getBlockState(target).is(RangesMisc.WALL_PAINTING.get()))
                                level.removeBlock(target, false);
                        }
                        if (!root.getBlockPos().equals(pos) && level.getBlockState(root.getBlockPos()).is(RangesMisc.WALL_PAINTING.get()))
                            level.removeBlock(root.getBlockPos(), false);
                    } finally {
                        REMOVING.set(false);
                    }
                    // The single item drops at the broken panel, not at the root.
                    popResource(level, pos, give);
                }
            }
            // Called on every path so the base class still removes the block entity when the block
            // changes.
            super.onRemove(state, level, pos, newState, moved);
        }
    }

    /**
     * Null when the position holds no panel, when its origin holds no panel, or when the panel at
     * the origin is not a master.
     */
    public static CanvasEntity findRoot(Level level, BlockPos any) {
        if (!(level.getBlockEntity(any) instanceof CanvasEntity entity)) return null;
        return level.getBlockEntity(entity.origin) instanceof CanvasEntity root && root.isMaster ? root : null;
    }

    public static final class CanvasEntity extends BlockEntity {
        /**
         * origin starts as the panel's own position; non-master panels keep the default art
         * fields, which are never saved for them.
         */
        private BlockPos origin; private boolean isMaster; private String artId = "", title = "Untitled", artist = "Unknown"; private boolean signed;
        private int frameStyle;
        /**
         * loadAdditional forces the pixel array length to ArtworkPixels.area(width, height).
         */
        private int width = 1, height = 1; private int[] pixels = ArtworkPixels.blank(1, 1);
        public CanvasEntity(BlockPos pos, BlockState state) { super(RangesMisc.WALL_PAINTING_ENTITY.get(), pos, state); origin = pos; }
        public boolean master() { return isMaster; }
        public int[] pixels() { return pixels; }
        public int artWidth() { return width; }
        public int artHeight() { return height; }
        public String artTitle() { return title; }
        public String artArtist() { return artist; }
        public boolean artSigned() { return signed; }
        public int artFrame() { return frameStyle; }
        /**
         * Takes all art data from the item and makes this panel the master. Block.UPDATE_ALL pushes
         * the change to clients.
         */
        public void setPainting(ItemStack item) { width = ArtStudio.width(item); height = ArtStudio.height(item); pixels = ArtStudio.pixels(item); title = ArtStudio.title(item); artist = ArtStudio.artist(item); signed = ArtStudio.signed(item); artId = ArtStudio.artId(item); frameStyle = ArtStudio.frame(item); isMaster = true; setChanged(); if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL); }
        /**
         * The frame style is applied only when paintingItem returns a non-empty stack.
         */
        public ItemStack asItem() { ItemStack item = ArtStudio.paintingItem(artId, title, artist, signed, width, height, pixels); if (!item.isEmpty()) ArtStudio.setFrame(item, frameStyle); return item; }
        /**
         * Non-master panels save only Origin and Master; art data is written for the master alone.
         */
        @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) { super.saveAdditional(tag, provider); tag.putLong("Origin", origin.asLong()); tag.putBoolean("Master", isMaster); if (isMaster) { tag.putString("Id", artId); tag.putString("Title", title); tag.putString("Artist", artist); tag.putBoolean("Signed", signed); tag.putInt("FrameStyle", frameStyle); tag.putInt("Width", width); tag.putInt("Height", height); tag.putIntArray("Pixels", pixels); } }
        /**
         * Loading repairs bad data. A missing Origin means this panel, and FrameStyle is wrapped
         * into FRAMES (floorMod(-1, 5) = 4). An invalid size falls back to 1×1, legacy pixel
         * arrays are upscaled, and any other length mismatch becomes blank.
         */
        @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) { super.loadAdditional(tag, provider); origin = tag.contains("Origin") ? BlockPos.of(tag.getLong("Origin")) : worldPosition; isMaster = tag.getBoolean("Master"); if (isMaster) { artId = tag.getString("Id"); title = tag.getString("Title"); artist = tag.getString("Artist"); signed = tag.getBoolean("Signed"); frameStyle = Math.floorMod(tag.getInt("FrameStyle"), ArtStudio.FRAMES.length); width = tag.getInt("Width"); height = tag.getInt("Height"); if (!ArtworkPixels.validSize(width, height)) { width = 1; height = 1; } pixels = tag.getIntArray("Pixels"); if (ArtworkPixels.isLegacyArea(pixels.length, width, height)) pixels = ArtworkPixels.upscaleLegacy(pixels, width, height); if (pixels.length != ArtworkPixels.area(width, height)) pixels = ArtworkPixels.blank(width, height); } }
        /**
         * The update tag is the full save data, so clients receive origin and art on chunk load
         * and with each sendBlockUpdated packet.
         */
        @Override public CompoundTag getUpdateTag(HolderLookup.Provider provider) { return saveWithoutMetadata(provider); }
        @Override public ClientboundBlockEntityDataPacket getUpdatePacket() { return ClientboundBlockEntityDataPacket.create(this); }
    }

    public static final class CanvasItem extends Item {
        public CanvasItem(Properties properties) { super(properties); }
        @Override public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
            ItemStack item = player.getItemInHand(hand);
            // Sneak-use in the air cycles the frame style, wrapping from the last entry back to 0.
            if (player.isShiftKeyDown() && ArtStudio.isStudioPainting(item)) {
                if (!level.isClientSide) {
                    int next = (ArtStudio.frame(item) + 1) % ArtStudio.FRAMES.length;
                    ArtStudio.setFrame(item, next);
                    player.displayClientMessage(Component.literal("Painting frame: " + ArtStudio.FRAMES[next]), true);
                }
                return InteractionResultHolder.sidedSuccess(item, level.isClientSide);
            }
            if (ArtStudio.isStudioPainting(item)) {
                    // A plain use opens editing of the held painting, on the server only.
                    if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) ArtStudio.editHeldPainting(serverPlayer, hand);
                    return InteractionResultHolder.sidedSuccess(item, level.isClientSide);
                }
            return InteractionResultHolder.pass(item);
        }
        /**
         * Runs before the clicked block's own interaction, so a painting can be hung on side faces
         * of blocks that would otherwise handle the click; an art easel still gets the click
         * through PASS.
         */
        @Override public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
            if (ArtStudio.isStudioPainting(stack) && context.getClickedFace().getAxis().isHorizontal()) {
                if (context.getLevel().getBlockState(context.getClickedPos()).is(RangesMisc.ART_EASEL.get())) return InteractionResult.PASS;
                return useOn(context);
            }
            return InteractionResult.PASS;
        }
        @Override public InteractionResult useOn(UseOnContext context) {
            ItemStack item = context.getItemInHand();
            // Sneak-use on a block cycles the frame as in the air instead of hanging the painting.
            if (context.getPlayer() != null && context.getPlayer().isShiftKeyDown() && ArtStudio.isStudioPainting(item)) {
                if (!context.getLevel().isClientSide) {
                    int next = (ArtStudio.frame(item) + 1) % ArtStudio.FRAMES.length;
                    ArtStudio.setFrame(item, next);
                    context.getPlayer().displayClientMessage(Component.literal("Painting frame: " + ArtStudio.FRAMES[next]), true);
                }
                return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
            }
            if (!ArtStudio.isStudioPainting(item)) return InteractionResult.PASS;
            Direction facing = context.getClickedFace();
            // Paintings hang only on side faces; top and bottom clicks fail.
            if (!facing.getAxis().isHorizontal()) return InteractionResult.FAIL;
            Level level = context.getLevel();
            int w = ArtStudio.width(item), h = ArtStudio.height(item);
            if (!ArtworkPixels.validSize(w, h)) return InteractionResult.FAIL;
            Direction right = facing.getCounterClockWise();
            // The clicked position becomes the cell in front of the clicked face; findPlacement
            // decides where in the grid that cell falls, so it need not be the root.
            BlockPos clickedPanel = context.getClickedPos().relative(facing);
            BlockPos root = findPlacement(level, clickedPanel, facing, right, w, h);
            if (root == null) {
                if (!level.isClientSide && context.getPlayer() != null) context.getPlayer().displayClientMessage(Component.literal("Can't hang " + w + "×" + h + " painting here: find a clear wall of that size."), true);
                return InteractionResult.FAIL;
            }
            if (!level.isClientSide) {
                BlockState state = RangesMisc.WALL_PAINTING.get().defaultBlockState().setValue(FACING, facing);
                // setBlock creates each panel's block entity, which is then linked to the root; x
                // grows toward right and y upward, matching the loops in onRemove.
                for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
                    BlockPos pos = root.relative(right, x).above(y);
                    level.setBlock(pos, state, Block.UPDATE_ALL);
                    // Only the panel at x 0, y 0 becomes master and receives the art through
                    // setPainting, which also syncs it; other panels are synced by hand so clients
                    // learn their origin.
                    if (level.getBlockEntity(pos) instanceof CanvasEntity tile) { tile.origin = root; tile.isMaster = x == 0 && y == 0; if (tile.isMaster) tile.setPainting(item); else { tile.setChanged(); level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL); } }
                }
                // Creative mode keeps the item.
                if (context.getPlayer() != null && !context.getPlayer().getAbilities().instabuild) item.shrink(1);
            }
            return InteractionResult.sidedSuccess(level.isClientSide);
        }
    }

    // Tries root positions by growing distance from the centred offset; the last radius accepts any offset.
    private static BlockPos findPlacement(Level level, BlockPos clicked, Direction face, Direction right, int width, int height) {
        for (int radius = 0; radius <= width + height; radius++) for (int offY = 0; offY < height; offY++) for (int offX = 0; offX < width; offX++) {
            // Worked example for width 3, height 2: the centre offset is (1, 0) by integer
            // division. Radius 0 tries offX 1, offY 0, putting the click in the middle of the
            // bottom row. Radius 1 tries (0, 0), (2, 0) and (1, 1), and the final radius of width
            // plus height skips no offset.
            if (Math.abs(offX - (width - 1) / 2) + Math.abs(offY - (height - 1) / 2) != radius && radius < width + height) continue;
            // Moving left by offX and down by offY leaves the clicked cell at that offset inside
            // the grid.
            BlockPos candidate = clicked.relative(right, -offX).below(offY);
            if (canPlace(level, candidate, face, right, width, height)) return candidate;
        }
        return null;
    }
    /**
     * Each cell must lie inside the world border and be replaceable. Its backing block counts when
     * it has a sturdy face toward the painting, or otherwise when it is neither replaceable nor
     * free of collision.
     */
    private static boolean canPlace(Level level, BlockPos root, Direction facing, Direction right, int w, int h) {
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            BlockPos pos = root.relative(right, x).above(y);
            if (!level.getWorldBorder().isWithinBounds(pos) || !level.getBlockState(pos).canBeReplaced()) return false;
            BlockPos behind = pos.relative(facing.getOpposite());
            BlockState backing = level.getBlockState(behind);
            if (!backing.isFaceSturdy(level, behind, facing) && (backing.canBeReplaced() || backing.getCollisionShape(level, behind).isEmpty())) return false;
        }
        return true;
    }

    /**
     * Shared by WallBlock's state and by placement; only the four horizontal directions are
     * allowed.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    // Guards against re-entrant removal while the other panels of a painting are cleared.
    private static final ThreadLocal<Boolean> REMOVING = ThreadLocal.withInitial(() -> false);
}
