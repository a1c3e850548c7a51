/*
 * Gives blocks a material chosen per position: each block stores its source block id, paint and
 * orientation in a MaterialEntity rather than in its block state. When a block is placed, the
 * item's custom data is copied into the entity (`fromStack`, via `setPlacedBy` or `placed`). When
 * it breaks, `drops` writes the entity's fields back into the dropped item's custom data, so the
 * material survives a break-and-place cycle. Glass and doors take their material from the block
 * beneath them, and the two event handlers refresh them when that block is placed or broken. The
 * universal frame also keeps one block item in a single-slot container, and that item drives its
 * source id.
 */
package com.zalletec.rangesmisc;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FenceBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockSetType;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Half;
import net.minecraft.world.level.block.state.properties.StairsShape;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

public final class MaterialBlocks {

    // --- Item: custom name from the stored source / frame shape ---
    public static final class MaterialItem extends BlockItem {
        /**
         * Form word appended to the material name in the display name; universal frame items
         * ignore it and use their stored shape id instead.
         */
        private final String shape;

        public MaterialItem(Block block, String shape, Item.Properties props) {
            super(block, props);
            this.shape = shape;
        }

        @Override
        public InteractionResult useOn(UseOnContext context) {
            // Sneak-using a universal frame item on a block opens the frame interaction instead of
            // placing it. Other items, and contexts without a player, fall through to normal
            // placement.
            if (getBlock() == RangesMisc.UNIVERSAL_FRAME.get()
                    && context.getPlayer() != null && context.getPlayer().isShiftKeyDown()) {
                FrameInteraction.open(context.getPlayer());
                return InteractionResult.sidedSuccess(context.getLevel().isClientSide());
            }
            return super.useOn(context);
        }

        @Override
        public InteractionResultHolder<ItemStack> use(
                Level level, Player player, InteractionHand hand) {
            // The same sneak shortcut applies when the item is used in the air, but only from the
            // main hand.
            if (getBlock() == RangesMisc.UNIVERSAL_FRAME.get()
                    && hand == InteractionHand.MAIN_HAND && player.isShiftKeyDown()) {
                FrameInteraction.open(player);
                return InteractionResultHolder.sidedSuccess(
                        player.getItemInHand(hand), level.isClientSide());
            }
            return super.use(level, player, hand);
        }

        @Override
        public Component getName(ItemStack stack) {
            // Without custom data the default name is kept. A frame item with no `frame_material`
            // key is named "Empty Frame - " plus its shape name. Otherwise the stored `source` id
            // is looked up and, if it names a real block, the result is material name plus form,
            // e.g. source `minecraft:stone` with form "Stairs" gives "Stone Stairs".
            CustomData data = stack.get(DataComponents.CUSTOM_DATA);
            if (data != null) {
                if (getBlock() == RangesMisc.UNIVERSAL_FRAME.get()
                        && !data.copyTag().contains("frame_material")) {
                    return Component.literal("Empty Frame - "
                            + FrameShapes.name(data.copyTag().getInt("shape")));
                }
                ResourceLocation id = ResourceLocation.tryParse(data.copyTag().getString("source"));
                if (id != null) {
                    Block material = BuiltInRegistries.BLOCK.get(id);
                    // Unknown ids resolve to air in the defaulted block registry, so they fall
                    // back to the default name here.
                    if (material != Blocks.AIR) {
                        String form = getBlock() == RangesMisc.UNIVERSAL_FRAME.get()
                                ? FrameShapes.name(data.copyTag().getInt("shape"))
                                : shape;
                        return Component.literal(material.getName().getString() + " " + form);
                    }
                }
            }
            return super.getName(stack);
        }
    }

    // --- Block: frame, glass and shaped blocks backed by a MaterialEntity ---
    public static final class MaterialBlock extends BaseEntityBlock {
        /**
         * One codec per shape, each rebuilding a MaterialBlock with the same shape string, so
         * `codec()` can hand back the codec matching this instance.
         */
        private static final MapCodec<MaterialBlock> FRAME_CODEC =
                simpleCodec(props -> new MaterialBlock("frame", props));
        private static final MapCodec<MaterialBlock> GLASS_CODEC =
                simpleCodec(props -> new MaterialBlock("glass", props));
        private static final MapCodec<MaterialBlock> STAIRS_CODEC =
                simpleCodec(props -> new MaterialBlock("stairs", props));
        private static final MapCodec<MaterialBlock> SLAB_CODEC =
                simpleCodec(props -> new MaterialBlock("slab", props));
        private static final MapCodec<MaterialBlock> WALL_CODEC =
                simpleCodec(props -> new MaterialBlock("wall", props));
        private static final MapCodec<MaterialBlock> FENCE_CODEC =
                simpleCodec(props -> new MaterialBlock("fence", props));
        /**
         * FACING and HALF exist on every MaterialBlock state, even for shapes whose outline
         * ignores them (glass, wall, fence); stairs, slabs and frame mounting read them.
         */
        public static final DirectionProperty FACING = HorizontalDirectionalBlock.FACING;
        public static final EnumProperty<Half> HALF = BlockStateProperties.HALF;
        /**
         * Selects codec, outline, placement rules and drop path; any string not matched below is
         * handled like "glass".
         */
        public final String shape;

        @Override
        protected MapCodec<MaterialBlock> codec() {
            return switch (shape) {
                case "frame" -> FRAME_CODEC;
                case "stairs" -> STAIRS_CODEC;
                case "slab" -> SLAB_CODEC;
                case "wall" -> WALL_CODEC;
                case "fence" -> FENCE_CODEC;
                default -> GLASS_CODEC;
            };
        }

        public MaterialBlock(String shape, BlockBehaviour.Properties p) {
            super(p);
            this.shape = shape;
            registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                    .setValue(HALF, Half.BOTTOM));
        }

        @Override
        protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> b) {
            b.add(FACING, HALF);
        }

        /** Glyph frames face the clicked side and can only be mounted on horizontal faces. */
        @Override
        public BlockState getStateForPlacement(BlockPlaceContext c) {
            // A frame whose item carries a glyph shape id counts as a letter. Returning null for a
            // letter clicked on a top or bottom face cancels the placement, so glyphs only go on
            // side faces.
            CustomData frameData = c.getItemInHand().get(DataComponents.CUSTOM_DATA);
            boolean letter = shape.equals("frame") && frameData != null
                    && FrameShapes.isGlyph(frameData.copyTag().getInt("shape"));
            if (letter && !c.getClickedFace().getAxis().isHorizontal()) return null;
            // Letters face the clicked side; everything else faces the player's horizontal
            // direction. HALF is TOP when the underside of a block was clicked, or a side face
            // above its midpoint (e.g. hit height 0.7 within the block), and BOTTOM for top-face
            // clicks.
            return defaultBlockState().setValue(FACING,
                            letter ? c.getClickedFace() : c.getHorizontalDirection())
                    .setValue(HALF, c.getClickedFace() == Direction.DOWN
                            || (c.getClickedFace() != Direction.UP
                            && c.getClickLocation().y - c.getClickedPos().getY() > 0.5)
                            ? Half.TOP : Half.BOTTOM);
        }

        @Override
        public BlockEntity newBlockEntity(BlockPos p, BlockState s) {
            // Every MaterialBlock carries its own MaterialEntity holding its material.
            return new MaterialEntity(p, s);
        }

        @Override
        public RenderShape getRenderShape(BlockState s) {
            // INVISIBLE stops the standard block model from being drawn for this block.
            return RenderShape.INVISIBLE;
        }

        @Override
        protected VoxelShape getShape(BlockState s,
                BlockGetter l, BlockPos p, CollisionContext c) {
            // The frame outline follows the entity's shape id and orient; when no MaterialEntity
            // is found at the position, shape 0 with orient 0 is used.
            if (shape.equals("frame")) {
                return l.getBlockEntity(p) instanceof MaterialEntity e
                        ? FrameShapes.shape(e.shapeId, e.orient)
                        : FrameShapes.shape(0, 0);
            }
            return switch (shape) {
                // Slab halves are 8 pixels tall, on the top or bottom half per HALF. Walls and
                // fences use fixed shapes that ignore neighbours: a central post plus bars running
                // along the X axis.
                case "slab" -> s.getValue(HALF) == Half.TOP ? Block.box(0, 8, 0, 16, 16, 16)
                        : Block.box(0, 0, 0, 16, 8, 16);
                case "stairs" -> stairsShape(s);
                case "wall" -> Shapes.or(Block.box(4, 0, 4, 12, 16, 12),
                        Block.box(0, 0, 5, 16, 12, 11));
                case "fence" -> Shapes.or(Block.box(6, 0, 6, 10, 16, 10),
                        Block.box(0, 6, 7, 16, 9, 9), Block.box(0, 12, 7, 16, 15, 9));
                default -> Shapes.block();
            };
        }

        /** Half slab plus the back step, with the step trimmed where it overlaps the slab. */
        private VoxelShape stairsShape(BlockState s) {
            // For HALF BOTTOM the slab is y 0..8.
            VoxelShape slab = s.getValue(HALF) == Half.BOTTOM
                    ? Block.box(0, 0, 0, 16, 8, 16)
                    : Block.box(0, 8, 0, 16, 16, 16);
            VoxelShape back = switch (s.getValue(FACING)) {
                case NORTH -> Block.box(0, 0, 0, 16, 16, 8);
                case SOUTH -> Block.box(0, 0, 8, 16, 16, 16);
                case EAST -> Block.box(8, 0, 0, 16, 16, 16);
                default -> Block.box(0, 0, 0, 8, 16, 16);
            };
            // ONLY_FIRST cuts the slab's half out of the back box, so the union is built from
            // non-overlapping parts. For example bottom/north gives the full y 0..8 slab plus the
            // y 8..16, z 0..8 step.
            if (s.getValue(HALF) == Half.BOTTOM) {
                back = Shapes.join(back, Block.box(0, 0, 0, 16, 8, 16), BooleanOp.ONLY_FIRST);
                return Shapes.or(slab, back);
            }
            back = Shapes.join(back, Block.box(0, 8, 0, 16, 16, 16), BooleanOp.ONLY_FIRST);
            return Shapes.or(slab, back);
        }

        @Override
        protected List<ItemStack> getDrops(BlockState state, LootParams.Builder context) {
            // Shared drop logic, so the dropped item carries the entity's material data.
            return MaterialBlocks.drops(this, context);
        }

        @Override
        public void setPlacedBy(Level l, BlockPos pos, BlockState state, LivingEntity placer, ItemStack stack) {
            super.setPlacedBy(l, pos, state, placer, stack);
            // Glass ignores the item's data and copies its material from the block below; other
            // shapes load the stack's custom data.
            if (l.getBlockEntity(pos) instanceof MaterialEntity e) {
                if (shape.equals("glass")) e.copyBelow();
                else e.fromStack(stack);
                // Glyph frames get an orient computed from the placed FACING, replacing any orient
                // read from the stack.
                if (shape.equals("frame") && FrameShapes.isGlyph(e.shapeId)) {
                    e.orient = FrameShapes.mountOrientation(
                            state.getValue(FACING), state.getValue(FACING));
                }
                // Saves the entity and pushes its data to clients after the fields are set.
                e.refresh();
            }
        }

    }

    /**
     * True for every block class in this file except MaterialDoor.
     */
    public static boolean isMaterialShape(Block block) {
        return block instanceof Stair || block instanceof Slab || block instanceof Wall
                || block instanceof Fence || block instanceof Gate || block instanceof Trapdoor
                || block instanceof MaterialBlock;
    }

    /**
     * Every MaterialBlock reports "glass" whatever its shape field holds, e.g. a frame
     * MaterialBlock also gives "glass"; blocks of other classes give an empty string.
     */
    public static String kind(Block block) {
        if (block instanceof Stair) return "stairs";
        if (block instanceof Slab) return "slab";
        if (block instanceof Wall) return "wall";
        if (block instanceof Fence) return "fence";
        if (block instanceof Gate) return "gate";
        if (block instanceof Trapdoor) return "trapdoor";
        if (block instanceof MaterialBlock) return "glass";
        return "";
    }

    /**
     * Entity and render helpers shared by the vanilla-shaped subclasses below.
     */
    public static BlockEntity materialEntity(BlockPos p, BlockState s) {
        return new MaterialEntity(p, s);
    }

    public static RenderShape invisible(BlockState s) {
        return RenderShape.INVISIBLE;
    }

    /**
     * Two drop paths. A frame MaterialBlock whose slot holds a material drops one copy of that
     * material item, not the frame, tagged with the frame's shape, orient and paint. Every other
     * case drops one of the block itself. When the loot context has no block entity, the item
     * carries no data.
     */
    public static List<ItemStack> drops(Block block, LootParams.Builder context) {
        BlockEntity be = context.getOptionalParameter(LootContextParams.BLOCK_ENTITY);
        if (block instanceof MaterialBlock materialBlock
                && materialBlock.shape.equals("frame") && be instanceof MaterialEntity material) {
            // This tag never gets `frame_material`, so a frame dropped with an empty slot is named
            // "Empty Frame - ..." by MaterialItem.getName.
            if (!material.frameMaterial.getItem(0).isEmpty()) {
                ItemStack item = material.frameMaterial.getItem(0).copyWithCount(1);
                CompoundTag tag = FrameInteraction.getTag(item);
                tag.putInt("shape", material.shapeId);
                tag.putInt("orient", material.orient);
                tag.putInt("paint", material.paint);
                FrameFacePaint.write(tag, material.paintFaces);
                item.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
                return List.of(item);
            }
        }
        ItemStack item = new ItemStack(block);
        // Writes every field that `fromStack` reads back, so placing the dropped item restores
        // source, paint, shape, orient and face paint.
        if (be instanceof MaterialEntity material) {
            CompoundTag tag = new CompoundTag();
            tag.putString("source", material.source);
            tag.putInt("paint", material.paint);
            tag.putInt("shape", material.shapeId);
            tag.putInt("orient", material.orient);
            FrameFacePaint.write(tag, material.paintFaces);
            item.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        return List.of(item);
    }

    /**
     * Runs after vanilla placement so the entity already exists; copies the stack's custom data
     * into it, then saves and syncs.
     */
    public static void placed(Level level, BlockPos pos, ItemStack stack) {
        if (level.getBlockEntity(pos) instanceof MaterialEntity be) {
            be.fromStack(stack);
            be.refresh();
        }
    }

    // --- Vanilla-shaped blocks whose material is stored on a MaterialEntity. ---
    public static final class Stair extends StairBlock implements EntityBlock {
        public Stair(BlockBehaviour.Properties p) {
            // StairBlock requires a base state; it is fixed to oak planks here, and the material
            // shown comes from the entity's source.
            super(Blocks.OAK_PLANKS.defaultBlockState(), p);
        }
        @Override public BlockEntity newBlockEntity(BlockPos p, BlockState s) { return materialEntity(p, s); }
        @Override public RenderShape getRenderShape(BlockState s) { return invisible(s); }
        /** When reoriented, the straight stair shape is turned/flipped by the entity's orient. */
        @Override
        protected VoxelShape getShape(
                BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
            // With a non-zero orient, the neighbour-dependent corner shape is replaced by the
            // straight stair shape, then rotated through the entity's cache. Orient 0 keeps the
            // vanilla corner-aware shape.
            if (l.getBlockEntity(p) instanceof MaterialEntity be && be.orient != 0) {
                var base = super.getShape(s.setValue(StairBlock.SHAPE, StairsShape.STRAIGHT), l, p, c);
                return be.orientedShape(base, s);
            }
            return super.getShape(s, l, p, c);
        }
        @Override protected List<ItemStack> getDrops(BlockState s, LootParams.Builder c) { return drops(this, c); }
        @Override public void setPlacedBy(Level l, BlockPos p, BlockState s, LivingEntity entity, ItemStack item) {
            super.setPlacedBy(l, p, s, entity, item); placed(l, p, item);
        }
    }

    public static final class Slab extends SlabBlock implements EntityBlock {
        public Slab(BlockBehaviour.Properties p) {
            super(p);
        }
        @Override
        protected VoxelShape getShape(
                BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
            // Vanilla slab shape, rotated only when the entity's orient is non-zero.
            VoxelShape v = super.getShape(s, l, p, c);
            return l.getBlockEntity(p) instanceof MaterialEntity be && be.orient != 0
                    ? be.orientedShape(v, s) : v;
        }
        @Override
        public BlockEntity newBlockEntity(BlockPos p, BlockState s) {
            return materialEntity(p, s);
        }

        @Override
        public RenderShape getRenderShape(BlockState s) {
            return invisible(s);
        }
        @Override protected List<ItemStack> getDrops(BlockState s, LootParams.Builder c) { return drops(this, c); }
        @Override public void setPlacedBy(Level l, BlockPos p, BlockState s, LivingEntity entity, ItemStack item) {
            super.setPlacedBy(l, p, s, entity, item); placed(l, p, item);
        }
    }

    public static final class Wall extends WallBlock implements EntityBlock {
        public Wall(BlockBehaviour.Properties p) {
            super(p);
        }
        @Override public BlockEntity newBlockEntity(BlockPos p, BlockState s) { return materialEntity(p, s); }
        @Override public RenderShape getRenderShape(BlockState s) { return invisible(s); }
        @Override protected List<ItemStack> getDrops(BlockState s, LootParams.Builder c) { return drops(this, c); }
        @Override public void setPlacedBy(Level l, BlockPos p, BlockState s, LivingEntity entity, ItemStack item) {
            super.setPlacedBy(l, p, s, entity, item); placed(l, p, item);
        }
    }

    public static final class Fence extends FenceBlock implements EntityBlock {
        public Fence(BlockBehaviour.Properties p) {
            super(p);
        }
        @Override public BlockEntity newBlockEntity(BlockPos p, BlockState s) { return materialEntity(p, s); }
        @Override public RenderShape getRenderShape(BlockState s) { return invisible(s); }
        @Override protected List<ItemStack> getDrops(BlockState s, LootParams.Builder c) { return drops(this, c); }
        @Override public void setPlacedBy(Level l, BlockPos p, BlockState s, LivingEntity entity, ItemStack item) {
            super.setPlacedBy(l, p, s, entity, item); placed(l, p, item);
        }
    }

    public static final class Gate extends FenceGateBlock implements EntityBlock {
        public Gate(BlockBehaviour.Properties p) {
            // The oak wood type is a fixed constructor argument; the material shown comes from the
            // entity.
            super(WoodType.OAK, p);
        }
        @Override public BlockEntity newBlockEntity(BlockPos p, BlockState s) { return materialEntity(p, s); }
        @Override public RenderShape getRenderShape(BlockState s) { return invisible(s); }
        @Override protected List<ItemStack> getDrops(BlockState s, LootParams.Builder c) { return drops(this, c); }
        @Override public void setPlacedBy(Level l, BlockPos p, BlockState s, LivingEntity entity, ItemStack item) {
            super.setPlacedBy(l, p, s, entity, item); placed(l, p, item);
        }
    }

    public static final class Trapdoor extends TrapDoorBlock implements EntityBlock {
        public Trapdoor(BlockBehaviour.Properties p) {
            // The oak block set type is a fixed constructor argument; the material shown comes
            // from the entity.
            super(BlockSetType.OAK, p);
        }
        @Override
        protected VoxelShape getShape(
                BlockState s, BlockGetter l, BlockPos p, CollisionContext c) {
            // Vanilla trapdoor shape, rotated only when the entity's orient is non-zero.
            VoxelShape v = super.getShape(s, l, p, c);
            return l.getBlockEntity(p) instanceof MaterialEntity be && be.orient != 0
                    ? be.orientedShape(v, s) : v;
        }
        @Override public BlockEntity newBlockEntity(BlockPos p, BlockState s) { return materialEntity(p, s); }
        @Override public RenderShape getRenderShape(BlockState s) { return invisible(s); }
        @Override protected List<ItemStack> getDrops(BlockState s, LootParams.Builder c) { return drops(this, c); }
        @Override public void setPlacedBy(Level l, BlockPos p, BlockState s, LivingEntity entity, ItemStack item) {
            super.setPlacedBy(l, p, s, entity, item); placed(l, p, item);
        }
    }

    /**
     * Two-block door; both halves copy their material from the block below the door,
     * and only the lower half drops the item.
     */
    public static final class MaterialDoor extends DoorBlock implements EntityBlock {
        public MaterialDoor(BlockBehaviour.Properties properties) {
            super(BlockSetType.OAK, properties);
        }
        @Override
        public BlockEntity newBlockEntity(BlockPos p, BlockState s) {
            return new MaterialEntity(p, s);
        }

        @Override
        public RenderShape getRenderShape(BlockState s) {
            return RenderShape.INVISIBLE;
        }

        @Override
        protected List<ItemStack> getDrops(
                BlockState state, LootParams.Builder context) {
            // The upper half drops nothing, so breaking a door yields one item.
            if (state.getValue(HALF) == DoubleBlockHalf.UPPER) return List.of();
            BlockEntity be = context.getOptionalParameter(
                    LootContextParams.BLOCK_ENTITY);
            ItemStack item = new ItemStack(this);
            // Only source and paint are written, not shape, orient or face paint.
            if (be instanceof MaterialEntity material) {
                CompoundTag tag = new CompoundTag();
                tag.putString("source", material.source);
                tag.putInt("paint", material.paint);
                item.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
            }
            return List.of(item);
        }

        @Override
        public void setPlacedBy(Level level, BlockPos p, BlockState s,
                LivingEntity placer, ItemStack stack) {
            super.setPlacedBy(level, p, s, placer, stack);
            // Covers the lower half at p and the upper half at p.above(1), which exists once
            // super.setPlacedBy has run. Both halves copy from p.below(), the block under the
            // lower half; the item's own custom data is never read for doors.
            for (int d = 0; d < 2; d++) {
                if (level.getBlockEntity(p.above(d))
                        instanceof MaterialEntity be) {
                    be.copyBelow(p.below());
                    be.refresh();
                }
            }
        }
    }

    public static final class MaterialEntity extends BlockEntity {
        /**
         * Registry id of the block whose look this entity takes; oak planks when unset or unknown.
         */
        public String source = "minecraft:oak_planks";
        /**
         * -1 is used whenever no paint value was read or copied.
         */
        public int paint = -1;
        public int[] paintFaces = FrameFacePaint.blank();
        /**
         * Set only while loadAdditional fills the container, so the container's setChanged hook
         * skips recomputing `source`.
         */
        private boolean readingMaterial = false;
        /**
         * One-slot store for a universal frame's material; each slot holds at most one item.
         */
        public final SimpleContainer frameMaterial = new SimpleContainer(1) {
            @Override
            public int getMaxStackSize() {
                return 1;
            }

            @Override
            public boolean canPlaceItem(int index, ItemStack stack) {
                // Only block items are accepted, and never the universal frame itself.
                return stack.getItem() instanceof BlockItem bi
                        && bi.getBlock() != RangesMisc.UNIVERSAL_FRAME.get();
            }

            @Override
            public ItemStack removeItem(int index, int amount) {
                // Both removal overrides call setChanged, so taking the item out also runs the
                // source update below.
                ItemStack removed = super.removeItem(index, amount);
                setChanged();
                return removed;
            }

            @Override
            public ItemStack removeItemNoUpdate(int index) {
                ItemStack removed = super.removeItemNoUpdate(index);
                setChanged();
                return removed;
            }

            @Override
            public void setChanged() {
                super.setChanged();
                // Runs only on the server, outside loading, and only for a universal frame.
                // `level` and `refresh` here belong to the enclosing entity.
                if (readingMaterial || level == null || level.isClientSide
                        || getBlockState().getBlock() != RangesMisc.UNIVERSAL_FRAME.get())
                    return;
                ItemStack selected = getItem(0);
                // The stored block item's id becomes the frame's source, e.g. a stone block item
                // gives `minecraft:stone`; an empty slot resets it to oak planks.
                source = selected.getItem() instanceof BlockItem bi
                        ? BuiltInRegistries.BLOCK.getKey(bi.getBlock()).toString()
                        : "minecraft:oak_planks";
                refresh();
            }
        };
        /**
         * Rotation index kept in 0..23 by floorMod wherever it is read from tags.
         */
        public int orient = 0;
        public int shapeId = 0;
        /**
         * A null owner means unclaimed, and then every player passes `canManage`.
         */
        public UUID frameOwner = null;
        /**
         * When true, every player passes `canEdit` whatever the owner.
         */
        public boolean framePublicEdit = false;
        private VoxelShape cachedShape;
        private BlockState cachedState;
        private int cachedOrient;

        public boolean canEdit(Player player) {
            return framePublicEdit || canManage(player);
        }

        public boolean canManage(Player player) {
            return frameOwner == null || frameOwner.equals(player.getUUID());
        }

        /**
         * Only the first claim sticks; later calls leave the owner unchanged.
         */
        public void claim(Player player) {
            if (frameOwner == null) {
                frameOwner = player.getUUID();
                refresh();
            }
        }

        /**
         * Stairs, slabs and trapdoors apply orient through orientedShape, and the frame passes it
         * to FrameShapes.shape.
         */
        public boolean supportsOrientation() {
            Block b = getBlockState().getBlock();
            return b instanceof Stair || b instanceof Slab || b instanceof Trapdoor
                    || b == RangesMisc.UNIVERSAL_FRAME.get();
        }

        public void rotate(boolean reverse) {
            // Clearing the cache forces the next orientedShape call to rotate again.
            orient = RotationWand.step(orient, reverse);
            cachedShape = null;
            refresh();
        }

        /** Caches the rotated shape until the block state or orient changes. */
        public VoxelShape orientedShape(VoxelShape base, BlockState state) {
            // Keyed on state identity and orient only; the base shape is not part of the key, so
            // callers must pass a base that depends only on the state. Block states are shared
            // instances, so `!=` compares them correctly.
            if (cachedShape == null || cachedState != state || cachedOrient != orient) {
                cachedShape = RotationWand.rotateShape(base, orient);
                cachedState = state;
                cachedOrient = orient;
            }
            return cachedShape;
        }

        public MaterialEntity(BlockPos pos, BlockState state) {
            super(RangesMisc.MATERIAL_ENTITY.get(), pos, state);
        }

        public void fromStack(ItemStack stack) {
            CustomData custom = stack.get(DataComponents.CUSTOM_DATA);
            // Without custom data the entity keeps its current values.
            if (custom == null) return;
            CompoundTag tag = custom.copyTag();
            // Missing keys keep the current value, but paintFaces is always replaced by whatever
            // FrameFacePaint.read returns for this tag.
            if (tag.contains("source")) source = tag.getString("source");
            if (tag.contains("paint")) paint = tag.getInt("paint");
            paintFaces = FrameFacePaint.read(tag);
            // Wraps out-of-range values, e.g. -1 becomes 23 and 25 becomes 1.
            if (tag.contains("orient")) orient = Math.floorMod(tag.getInt("orient"), 24);
            if (tag.contains("shape")) shapeId = FrameShapes.valid(tag.getInt("shape"));
            // Parsing `frame_material` uses `level`, so for frames with that key this must run
            // after the entity is in a level. Non-block items are dropped and block items are
            // stored as a single item.
            if (getBlockState().getBlock() == RangesMisc.UNIVERSAL_FRAME.get()
                    && tag.contains("frame_material")) {
                ItemStack stored = ItemStack.parseOptional(
                        level.registryAccess(), tag.getCompound("frame_material"));
                if (stored.getItem() instanceof BlockItem) {
                    frameMaterial.setItem(0, stored.copyWithCount(1));
                }
            }
        }

        public void copyBelow() {
            copyBelow(worldPosition.below());
        }

        public void copyBelow(BlockPos support) {
            // Without a level nothing is copied.
            if (level == null) return;
            BlockState under = level.getBlockState(support);
            // If the support is another MaterialEntity, its material is copied, so glass or a door
            // on a material-shaped block takes that block's material. The face array is cloned so
            // the two entities never share it.
            if (level.getBlockEntity(support) instanceof MaterialEntity be) {
                source = be.source;
                paint = be.paint;
                paintFaces = be.paintFaces.clone();
            } else {
                // Otherwise the support block's own id is used, with paint from PaintSystem on the
                // server and -1 on the client.
                source = BuiltInRegistries.BLOCK.getKey(under.getBlock()).toString();
                paint = level instanceof ServerLevel s ? PaintSystem.get(s, support) : -1;
                paintFaces = FrameFacePaint.blank();
            }
            // Nothing below (air) falls back to oak planks.
            if (source.equals("minecraft:air")) source = "minecraft:oak_planks";
        }

        public BlockState sourceState() {
            // Unparsable ids fall back to oak planks, and unknown ids, which resolve to air, fall
            // back to oak planks too.
            ResourceLocation id = ResourceLocation.tryParse(source);
            Block block = id == null ? Blocks.OAK_PLANKS : BuiltInRegistries.BLOCK.get(id);
            return block == Blocks.AIR ? Blocks.OAK_PLANKS.defaultBlockState()
                    : block.defaultBlockState();
        }

        public void refresh() {
            // Marks the entity for saving; sendBlockUpdated with UPDATE_ALL makes the server send
            // this entity's update packet to clients.
            setChanged();
            if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }

        @Override
        protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registry) {
            super.saveAdditional(tag, registry);
            tag.putString("source", source);
            tag.putInt("paint", paint);
            tag.putInt("orient", orient);
            tag.putInt("shape", shapeId);
            FrameFacePaint.write(tag, paintFaces);
            // The owner is written only when set, and `frame_material` only when the slot holds an
            // item; loadAdditional reads their absence back as null and an empty slot.
            if (frameOwner != null) tag.putUUID("frame_owner", frameOwner);
            tag.putBoolean("frame_public_edit", framePublicEdit);
            if (!frameMaterial.getItem(0).isEmpty()) {
                tag.put("frame_material", frameMaterial.getItem(0).save(registry));
            }
        }

        @Override
        protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registry) {
            super.loadAdditional(tag, registry);
            // A missing `source` reads as an empty string and is reset to oak planks; missing
            // paint becomes -1.
            source = tag.getString("source");
            if (source.isEmpty()) source = "minecraft:oak_planks";
            paint = tag.contains("paint") ? tag.getInt("paint") : -1;
            orient = Math.floorMod(tag.getInt("orient"), 24);
            shapeId = FrameShapes.valid(tag.getInt("shape"));
            paintFaces = FrameFacePaint.read(tag);
            // A stale cached shape could belong to the old orient, so it is dropped.
            cachedShape = null;
            frameOwner = tag.hasUUID("frame_owner") ? tag.getUUID("frame_owner") : null;
            framePublicEdit = tag.getBoolean("frame_public_edit");
            // setItem triggers the container's setChanged, which would otherwise rewrite `source`
            // from the item. The finally block clears the flag even if parsing throws, so later
            // slot changes still update the source.
            readingMaterial = true;
            try {
                ItemStack stack = tag.contains("frame_material") ? ItemStack.parseOptional(
                        registry, tag.getCompound("frame_material")) : ItemStack.EMPTY;
                frameMaterial.setItem(0, stack.isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(1));
            } finally {
                readingMaterial = false;
            }
        }

        @Override
        public CompoundTag getUpdateTag(HolderLookup.Provider registry) {
            // Clients receive the full saved data, including owner, edit flag and frame material.
            return saveWithoutMetadata(registry);
        }

        @Override
        public ClientboundBlockEntityDataPacket getUpdatePacket() {
            // The packet is built from getUpdateTag, so it carries the same full data.
            return ClientboundBlockEntityDataPacket.create(this);
        }
    }

    /**
     * Any block placed or broken on the server refreshes a MaterialEntity directly above it.
     */
    @SubscribeEvent
    public static void change(BlockEvent.EntityPlaceEvent e) {
        if (e.getLevel() instanceof ServerLevel level) refreshAbove(level, e.getPos());
    }

    @SubscribeEvent
    public static void broken(BlockEvent.BreakEvent e) {
        if (e.getLevel() instanceof ServerLevel level) refreshAbove(level, e.getPos());
    }

    /**
     * Glass above the position copies its material again. A door's lower half above it copies from
     * the position, and so does the upper half one block higher. Any other MaterialEntity above is
     * only re-sent to clients.
     */
    public static void refreshAbove(ServerLevel level, BlockPos support) {
        BlockPos above = support.above();
        BlockState state = level.getBlockState(above);
        if (level.getBlockEntity(above) instanceof MaterialEntity entity) {
            if (state.getBlock() == RangesMisc.ONE_WAY_GLASS.get()) {
                entity.copyBelow();
            } else if (state.getBlock() == RangesMisc.CUSTOM_DOOR.get()) {
                entity.copyBelow(support);
                if (level.getBlockEntity(above.above()) instanceof MaterialEntity top) {
                    top.copyBelow(support);
                    top.refresh();
                }
            }
            entity.refresh();
        }
    }
}
