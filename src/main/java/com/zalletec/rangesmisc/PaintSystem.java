/*
 * Handles painting blocks and vehicles with a brush item, on the server. Block colors live in a
 * per-level saved map keyed by packed position, each entry holding a base color and six per-face
 * overrides. Vehicle colors live in one saved map keyed by UUID and are mirrored in each entity's
 * persistent data. Clicks reach paint or remove either directly on the server or through packets
 * the client sends. Both walk a square of blocks on the clicked face's plane, expand doors and
 * beds to both halves, and write the data. Changes are broadcast to nearby players, and a periodic
 * per-player resync covers players who missed them.
 */
package com.zalletec.rangesmisc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.VehicleEntity;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BambooStalkBlock;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.SnowLayerBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

public final class PaintSystem {
    /**
     * Entity persistent-data key that mirrors a vehicle's color; startTracking copies a valid
     * value found here into VehicleData.
     */
    private static final String VEHICLE_COLOR_KEY = "rangesmisc_vehicle_paint";
    /**
     * vehicleAllowed checks UNPAINTABLE_VEHICLES first, so that tag overrides both this tag and
     * the VehicleEntity class check.
     */
    public static final TagKey<EntityType<?>> PAINTABLE_VEHICLES = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("rangesmisc", "paintable_vehicles"));
    public static final TagKey<EntityType<?>> UNPAINTABLE_VEHICLES = TagKey.create(Registries.ENTITY_TYPE, ResourceLocation.fromNamespaceAndPath("rangesmisc", "unpaintable_vehicles"));
    private static final List<String> VEHICLE_WORDS = List.of("minecart", "wagon", "carriage", "vehicle", "locomotive", "train", "railcar", "handcar", "engine_cart", "cart", "automobile", "truck", "tractor", "buggy", "jeep", "tank", "boat", "ship", "raft", "sled", "bike", "bicycle", "motorcycle", "scooter", "trailer");
    /**
     * The array index is the color code used everywhere, 0..15; the order matches DyeColor ids, so
     * color and dye convert back and forth.
     */
    public static final String[] COLORS = {"white", "orange", "magenta", "light_blue", "yellow", "lime", "pink", "gray", "light_gray", "cyan", "purple", "blue", "brown", "green", "red", "black"};
    /**
     * As the selected brush color it switches the brush to clearing; as a stored or sent value it
     * means no paint.
     */
    public static final int CLEAR_COLOR = -1;

    /**
     * Finds the dye's name by linear search, e.g. DyeColor.RED ("red") gives 14; a name not in
     * COLORS falls back to 0.
     */
    public static int color(DyeColor dye) {
        for (int i = 0; i < COLORS.length; i++) if (COLORS[i].equals(dye.getName())) return i;
        return 0;
    }
    /**
     * Clamps out-of-range codes before the lookup, so -1 gives white and 20 gives black.
     */
    public static DyeColor dye(int i) { return DyeColor.byId(Math.max(0, Math.min(15, i))); }

    public static final class Brush extends Item {
        public Brush(Properties p) { super(p); }
        /**
         * Calls ClientLogic.colors on the client only when not sneaking; sidedSuccess reports
         * success on both sides.
         */
        @Override public InteractionResultHolder<ItemStack> use(Level level, Player p, InteractionHand hand) {
            if (!p.isShiftKeyDown() && level.isClientSide) ClientLogic.colors();
            return InteractionResultHolder.sidedSuccess(p.getItemInHand(hand), level.isClientSide);
        }

        /**
         * A sneaking use on a block clears paint on the clicked face on the server; without
         * sneaking the use passes to other handling.
         */
        @Override public InteractionResult useOn(UseOnContext ctx) {
            if (ctx.getPlayer() != null && ctx.getPlayer().isShiftKeyDown()) {
                if (ctx.getLevel() instanceof ServerLevel && ctx.getPlayer() instanceof ServerPlayer p) remove(p, ctx.getClickedPos(), ctx.getClickedFace());
                return InteractionResult.sidedSuccess(ctx.getLevel().isClientSide);
            }
            return InteractionResult.PASS;
        }
    }

    /**
     * Six slots indexed by Direction.ordinal (DOWN, UP, NORTH, SOUTH, WEST, EAST); -1 in every
     * slot means no face overrides.
     */
    public static int[] blankFaces() { int[] result = new int[6]; Arrays.fill(result, -1); return result; }

    // Per-face values: -1 falls back to the block color, -2 marks a face cleared over a base color.
    public record Entry(String block, int color, int[] faces) {
        /**
         * A whole-block coat, with no face overrides.
         */
        public Entry(String block, int color) { this(block, color, blankFaces()); }
        /**
         * A -2 face does not count as paint, so an entry with color -1 and only -1 or -2 faces
         * reports no paint and remove deletes it.
         */
        public boolean hasPaint() {
            if (color >= 0) return true;
            for (int c : faces) if (c >= 0) return true;
            return false;
        }
        /**
         * A -2 override is returned as it is, not replaced by the base color, so a face cleared
         * over color 5 reads -2.
         */
        public int face(Direction side) { return faces[side.ordinal()] != -1 ? faces[side.ordinal()] : color; }
    }

    private static final String FACE_MODE_KEY = "rm_paint_faces";
    private static final String SIZE_KEY = "rm_paint_size";

    /**
     * Only 0 and 1 are accepted; 1 turns face mode on, and any other value leaves the stored
     * setting unchanged.
     */
    public static void selectMode(ServerPlayer player, int mode) {
        if (mode != 0 && mode != 1) return;
        player.getPersistentData().putBoolean(FACE_MODE_KEY, mode == 1);
    }

    /**
     * Accepts only the odd widths 1, 3, 5 and 7, so the square always has a center block.
     */
    public static void selectSize(ServerPlayer player, int size) {
        if (size != 1 && size != 3 && size != 5 && size != 7) return;
        player.getPersistentData().putInt(SIZE_KEY, size);
    }

    /**
     * A missing key reads false, so whole-block mode is the default.
     */
    private static boolean faceMode(ServerPlayer player) {
        return player.getPersistentData().getBoolean(FACE_MODE_KEY);
    }

    /**
     * A missing or invalid stored size reads as 1, a single block.
     */
    private static int brushSize(ServerPlayer player) {
        int n = player.getPersistentData().getInt(SIZE_KEY);
        return n == 3 || n == 5 || n == 7 ? n : 1;
    }

    /**
     * Face paint also needs allowed to pass; frames qualify only when slot 0 of their material
     * holds an item, and other blocks only as full-cube models with no block entity.
     */
    public static boolean faceEligible(Level level, BlockPos pos, BlockState state) {
        if (!allowed(level, pos, state)) return false;
        if (state.getBlock() == RangesMisc.UNIVERSAL_FRAME.get()) {
            return level.getBlockEntity(pos) instanceof MaterialBlocks.MaterialEntity frame && !frame.frameMaterial.getItem(0).isEmpty();
        }
        return state.getRenderShape() == RenderShape.MODEL && level.getBlockEntity(pos) == null && state.isCollisionShapeFullBlock(level, pos);
    }

    /**
     * get always uses the overworld's storage, whichever level is passed, so one map serves every
     * dimension.
     */
    public static final class VehicleData extends SavedData {
        public final Map<UUID, Integer> painted = new HashMap<>();
        public static VehicleData get(ServerLevel level) {
            ServerLevel root = level.getServer().overworld();
            return root.getDataStorage().computeIfAbsent(new SavedData.Factory<>(VehicleData::new, VehicleData::load), "rangesmisc_vehicle_paint");
        }
        /**
         * Entries whose UUID string fails to parse, or whose color is outside 0..15, are dropped
         * while loading.
         */
        private static VehicleData load(CompoundTag tag, HolderLookup.Provider provider) {
            VehicleData d = new VehicleData();
            for (Tag v : tag.getList("vehicles", Tag.TAG_COMPOUND)) { CompoundTag t = (CompoundTag) v; try { UUID id = UUID.fromString(t.getString("uuid")); int color = t.getInt("color"); if (color >= 0 && color < 16) d.painted.put(id, color); } catch (IllegalArgumentException ignored) { } }
            return d;
        }
        /**
         * Writes one compound with uuid and color for each painted vehicle under the "vehicles"
         * list.
         */
        @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) { ListTag entries = new ListTag(); painted.forEach((id, color) -> { CompoundTag e = new CompoundTag(); e.putString("uuid", id.toString()); e.putInt("color", color); entries.add(e); }); tag.put("vehicles", entries); return tag; }
    }

    /**
     * Each level has its own map, keyed by BlockPos.asLong; entries keep the block id so validated
     * can drop paint once the block changes.
     */
    public static final class Data extends SavedData {
        public final Map<Long, Entry> painted = new HashMap<>();
        public static Data get(ServerLevel level) { return level.getDataStorage().computeIfAbsent(new SavedData.Factory<>(Data::new, Data::load), "rangesmisc_paint"); }
        private static Data load(CompoundTag tag, HolderLookup.Provider provider) {
            Data d = new Data();
            for (Tag v : tag.getList("colors", Tag.TAG_COMPOUND)) {
                CompoundTag t = (CompoundTag) v;
                int[] faces = blankFaces();
                // A shorter saved array leaves the remaining faces at -1, and values outside -2..15 also stay -1.
                if (t.contains("faces", Tag.TAG_INT_ARRAY)) { int[] saved = t.getIntArray("faces"); for (int i = 0; i < Math.min(faces.length, saved.length); i++) if (saved[i] >= -2 && saved[i] < 16) faces[i] = saved[i]; }
                // The base color is loaded without a range check; only face values are filtered.
                d.painted.put(t.getLong("pos"), new Entry(t.getString("block"), t.getInt("color"), faces));
            }
            return d;
        }
        /**
         * Writes pos, block id, base color and all six faces for every entry under the "colors"
         * list.
         */
        @Override public CompoundTag save(CompoundTag tag, HolderLookup.Provider provider) {
            ListTag entries = new ListTag();
            painted.forEach((p, v) -> {
                CompoundTag e = new CompoundTag();
                e.putLong("pos", p);
                e.putString("block", v.block());
                e.putInt("color", v.color());
                e.putIntArray("faces", v.faces());
                entries.add(e);
            });
            tag.put("colors", entries);
            return tag;
        }
    }

    /**
     * Exclusions run before the material-block and rail checks, so plants, liquids, snow layers,
     * bamboo, fire, corals and leaves are refused. Other blocks pass only with a model or animated
     * block-entity render shape.
     */
    public static boolean allowed(Level level, BlockPos pos, BlockState state) {
        if (state.isAir()) return false;
        Block block = state.getBlock();
        if (block instanceof BushBlock || block instanceof LeavesBlock || block instanceof SnowLayerBlock || block instanceof LiquidBlock || block instanceof BambooStalkBlock) return false;
        if (state.is(BlockTags.CROPS) || state.is(BlockTags.FLOWERS) || state.is(BlockTags.SAPLINGS) || state.is(BlockTags.LEAVES) || state.is(BlockTags.CORALS) || state.is(BlockTags.FIRE)) return false;
        if (block instanceof MaterialBlocks.MaterialBlock || block instanceof MaterialBlocks.MaterialDoor) return true;
        if (block instanceof BaseRailBlock) return true;
        return state.getRenderShape() == RenderShape.MODEL || state.getRenderShape() == RenderShape.ENTITYBLOCK_ANIMATED;
    }

    /**
     * Returns pos first, then the other half of a door (above a lower half, below an upper) or bed
     * (a foot's head lies in the facing direction), only if that spot holds the same block. The
     * LinkedHashSet keeps this order and drops duplicates.
     */
    private static List<BlockPos> linked(ServerLevel level, BlockPos pos, BlockState state) {
        LinkedHashSet<BlockPos> out = new LinkedHashSet<>(); out.add(pos);
        if (state.getBlock() instanceof DoorBlock && state.hasProperty(DoorBlock.HALF)) {
            BlockPos other = state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
            if (level.getBlockState(other).is(state.getBlock())) out.add(other);
        } else if (state.getBlock() instanceof BedBlock && state.hasProperty(BedBlock.PART) && state.hasProperty(BedBlock.FACING)) {
            Direction facing = state.getValue(BedBlock.FACING); BedPart part = state.getValue(BedBlock.PART); BlockPos other = part == BedPart.FOOT ? pos.relative(facing) : pos.relative(facing.getOpposite());
            if (level.getBlockState(other).is(state.getBlock())) out.add(other);
        }
        return new ArrayList<>(out);
    }

    @SubscribeEvent
    public static void right(PlayerInteractEvent.RightClickBlock e) {
        // Off-hand clicks and other items are left alone; a main-hand brush click is then
        // cancelled so the item's normal use does not run.
        if (!e.getItemStack().is(RangesMisc.PAINTBRUSH.get()) || e.getHand() != InteractionHand.MAIN_HAND) return;
        e.setCanceled(true); e.setCancellationResult(InteractionResult.SUCCESS);
        if (e.getEntity().isShiftKeyDown()) {
            // A sneaking server player clears directly; a client sends an Action packet with the
            // face index and position instead.
            if (e.getEntity() instanceof ServerPlayer p) remove(p, e.getPos(), e.getFace());
            else if (e.getLevel().isClientSide) PacketDistributor.sendToServer(new Network.Action(10, e.getFace().ordinal(), e.getPos(), ""));
        } else if (e.getLevel().isClientSide) ClientLogic.colors();
    }

    /**
     * Accepts -1..15 under rm_paint_color; a player who never selected reads 0, white.
     */
    public static void select(ServerPlayer p, int c) { if (c < CLEAR_COLOR || c > 15) return; p.getPersistentData().putInt("rm_paint_color", c); if (c == CLEAR_COLOR) p.sendSystemMessage(Component.literal("Brush mode: Clear / Remove Paint")); else p.sendSystemMessage(Component.literal("Brush color: " + COLORS[c])); }
    /**
     * Only the START action paints, so holding the button down gives one stroke, and the click is
     * cancelled whenever the brush is held and painting is enabled.
     */
    @SubscribeEvent public static void left(PlayerInteractEvent.LeftClickBlock e) { if (!e.getEntity().getMainHandItem().is(RangesMisc.PAINTBRUSH.get()) || !Config.PAINT.get()) return; e.setCanceled(true); if (e.getAction() == PlayerInteractEvent.LeftClickBlock.Action.START) { if (e.getEntity() instanceof ServerPlayer p) paint(p, e.getPos(), e.getFace()); else if (e.getLevel().isClientSide) PacketDistributor.sendToServer(new Network.Action(9, e.getFace().ordinal(), e.getPos(), "")); } }

    /**
     * Checks a client-reported click before acting: brush in the main hand, painting enabled, a
     * real face index, a loaded chunk, at most 6 blocks away (36 is 6 squared) and interaction
     * allowed. The server's own 6-block pick must hit the same position and face, or
     * canReachPaintFace must pass.
     */
    public static void clicked(ServerPlayer player, BlockPos expected, int reportedFace, boolean clear) {
        if (!player.getMainHandItem().is(RangesMisc.PAINTBRUSH.get()) || !Config.PAINT.get() || reportedFace < 0 || reportedFace >= Direction.values().length) return;
        Direction side = Direction.values()[reportedFace]; ServerLevel level = player.serverLevel();
        if (!level.hasChunkAt(expected) || player.distanceToSqr(expected.getCenter()) > 36.0D || !level.mayInteract(player, expected)) return;
        HitResult current = player.pick(6.0D, 0.0F, false);
        boolean sameHit = current instanceof BlockHitResult currentBlock && currentBlock.getBlockPos().equals(expected) && currentBlock.getDirection() == side;
        if (!sameHit && !canReachPaintFace(player, expected, side)) return;
        if (clear) remove(player, expected, side); else paint(player, expected, side);
    }

    private static boolean canReachPaintFace(ServerPlayer player, BlockPos pos, Direction side) {
        net.minecraft.world.phys.Vec3 eye = player.getEyePosition();
        // 0.49 places the point just inside the face, so the ray ends in this block rather than
        // its neighbour.
        net.minecraft.world.phys.Vec3 faceCenter = pos.getCenter().add(side.getStepX() * 0.49D, side.getStepY() * 0.49D, side.getStepZ() * 0.49D);
        net.minecraft.world.phys.Vec3 ray = faceCenter.subtract(eye);
        double distSq = ray.lengthSqr();
        // 42.25 is 6.5 squared, slightly over the 6-block reach; a zero-length ray would make
        // normalize meaningless.
        if (distSq < 1.0E-6D || distSq > 42.25D) return false;
        // A dot product of at least 0.75 keeps the face within about 41 degrees of where the
        // player looks.
        if (player.getLookAngle().dot(ray.normalize()) < 0.75D) return false;
        // OUTLINE shapes with fluids ignored; the hit must be this same block, on this face, and a
        // real block hit.
        BlockHitResult hit = player.serverLevel().clip(new ClipContext(eye, faceCenter, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        return hit.getBlockPos().equals(pos) && hit.getDirection() == side && hit.getType() == HitResult.Type.BLOCK;
    }

    /**
     * The square lies in the plane across the face's axis: an X face varies y and z. Size 5 gives
     * radius 2, 25 candidates and a reach of 8 (64 squared). Candidates out of reach, unloaded or
     * not interactable are dropped.
     */
    private static List<BlockPos> surface(ServerPlayer player, BlockPos origin, Direction face) {
        int radius = brushSize(player) / 2; List<BlockPos> result = new ArrayList<>((radius * 2 + 1) * (radius * 2 + 1)); int maxReach = 6 + radius;
        for (int u = -radius; u <= radius; u++) for (int v = -radius; v <= radius; v++) { BlockPos candidate = switch (face.getAxis()) { case X -> origin.offset(0, u, v); case Y -> origin.offset(u, 0, v); case Z -> origin.offset(u, v, 0); }; if (player.distanceToSqr(candidate.getCenter()) <= maxReach * maxReach && player.serverLevel().hasChunkAt(candidate) && player.serverLevel().mayInteract(player, candidate)) result.add(candidate); }
        return result;
    }

    /**
     * Defaults to the top face, so face mode paints UP and the square lies flat.
     */
    public static void paint(ServerPlayer player, BlockPos pos) { paint(player, pos, Direction.UP); }
    public static void paint(ServerPlayer player, BlockPos pos, Direction face) {
        // Beyond 6 blocks the call does nothing, whatever the brush size.
        if (!Config.PAINT.get() || player.distanceToSqr(pos.getCenter()) > 36.0D) return;
        ServerLevel level = player.serverLevel();
        boolean onlyFace = faceMode(player);
        int color = player.getPersistentData().getInt("rm_paint_color");
        // The clear color turns a paint stroke into a remove, with no dye check.
        if (color == CLEAR_COLOR) { remove(player, pos, face); return; }
        // When TrainPaintCompatibility.apply returns true, the stroke ends here.
        if (TrainPaintCompatibility.apply(player, pos, false)) return;
        if (color < 0 || color > 15) color = 0;
        if (!allowed(level, pos, level.getBlockState(pos))) return;
        // The clicked block itself must qualify; candidates around it that fail are skipped below.
        if (onlyFace && !faceEligible(level, pos, level.getBlockState(pos))) { player.displayClientMessage(Component.literal("Face paint needs a filled frame or an ordinary full block."), true); return; }
        // done holds packed positions, so a door or bed reached from two candidates is painted and
        // charged once.
        Data data = Data.get(level); Set<Long> done = new HashSet<>(); boolean dirty = false;
        for (BlockPos candidate : surface(player, pos, face)) {
            BlockState state = level.getBlockState(candidate); if (!allowed(level, candidate, state) || onlyFace && !faceEligible(level, candidate, state)) continue;
            // Face mode paints only the candidate; otherwise the whole door or bed group, skipped
            // if any member was handled already.
            List<BlockPos> targets = onlyFace ? List.of(candidate) : linked(level, candidate, state); if (targets.stream().anyMatch(p -> done.contains(p.asLong()))) continue;
            targets.forEach(p -> done.add(p.asLong())); boolean changed = false;
            // This first pass only decides whether anything would change, so dye is never spent on
            // a group that already has this color.
            for (BlockPos target : targets) {
                if (level.getBlockEntity(target) instanceof MaterialBlocks.MaterialEntity be) {
                    if (be.getBlockState().getBlock() == RangesMisc.UNIVERSAL_FRAME.get() && !be.canEdit(player)) continue;
                    // Material entities are compared through their own fields; continue keeps them
                    // out of the Entry check below.
                    if (onlyFace && targetStateIsFrame(level, target)) { if (FrameFacePaint.effective(be.paintFaces, be.paint, face) != color) changed = true; } else if (be.paint != color || FrameFacePaint.hasOverrides(be.paintFaces)) changed = true; continue;
                }
                Entry old = validated(level, target);
                if (onlyFace) { if (old == null || old.face(face) != color) changed = true; } else if (old == null || old.color() != color || hasFaceOverrides(old)) changed = true;
            }
            // One dye pays for a whole group, so both halves of a door cost one. Running out stops
            // the stroke, but groups already painted stay, and the dirty flag is still saved after
            // the loop.
            if (!changed) continue; if (!takeDye(player, color)) break;
            for (BlockPos target : targets) {
                BlockState targetState = level.getBlockState(target);
                if (level.getBlockEntity(target) instanceof MaterialBlocks.MaterialEntity be) {
                    if (be.getBlockState().getBlock() == RangesMisc.UNIVERSAL_FRAME.get() && !be.canEdit(player)) continue;
                    // Whole-block paint on a material entity also resets its face array, so
                    // earlier face colors do not show through.
                    if (onlyFace && targetStateIsFrame(level, target)) FrameFacePaint.apply(be.paintFaces, face, color); else { be.paint = color; be.paintFaces = FrameFacePaint.blank(); } be.refresh();
                } else {
                    Entry previous = validated(level, target); String id = BuiltInRegistries.BLOCK.getKey(targetState.getBlock()).toString(); Entry next;
                    // The stored array is cloned before the change so the old Entry is not edited.
                    // Face mode keeps the base color: base 3 and painting UP with 14 makes
                    // face(UP) 14 while face(DOWN) stays 3.
                    if (onlyFace) { int[] faces = previous == null ? blankFaces() : previous.faces().clone(); faces[face.ordinal()] = color; next = new Entry(id, previous == null ? -1 : previous.color(), faces); } else next = new Entry(id, color);
                    // Every change goes to players in range at once; the saved data is marked
                    // dirty once after the loop.
                    data.painted.put(target.asLong(), next); dirty = true; broadcast(level, target, next);
                }
                // Called for every target, material entity or not.
                MaterialBlocks.refreshAbove(level, target);
            }
        }
        if (dirty) data.setDirty();
    }

    private static boolean targetStateIsFrame(ServerLevel level, BlockPos pos) { return level.getBlockState(pos).is(RangesMisc.UNIVERSAL_FRAME.get()); }
    /**
     * Treats -2 as an override too, unlike hasPaint.
     */
    private static boolean hasFaceOverrides(Entry entry) { for (int c : entry.faces()) if (c != -1) return true; return false; }

    public static void remove(ServerPlayer player, BlockPos pos) { remove(player, pos, Direction.UP); }
    /**
     * Clearing costs no dye and ignores the selected color; the distance limit and compatibility
     * hook match paint.
     */
    public static void remove(ServerPlayer player, BlockPos pos, Direction face) {
        if (!Config.PAINT.get() || player.distanceToSqr(pos.getCenter()) > 36.0D) return;
        if (TrainPaintCompatibility.apply(player, pos, true)) return;
        ServerLevel level = player.serverLevel();
        boolean onlyFace = faceMode(player); Data data = Data.get(level); Set<Long> done = new HashSet<>(); boolean dirty = false;
        for (BlockPos candidate : surface(player, pos, face)) {
            BlockState state = level.getBlockState(candidate); if (!allowed(level, candidate, state) || onlyFace && !faceEligible(level, candidate, state)) continue;
            for (BlockPos target : onlyFace ? List.of(candidate) : linked(level, candidate, state)) {
                // done.add returns false for a position already handled in this stroke.
                if (!done.add(target.asLong())) continue;
                if (level.getBlockEntity(target) instanceof MaterialBlocks.MaterialEntity be) {
                    if (be.getBlockState().getBlock() == RangesMisc.UNIVERSAL_FRAME.get() && !be.canEdit(player)) continue;
                    // In face mode only frames change; in whole mode the paint becomes CLEAR_COLOR
                    // and faces reset. Both then fall through to the Entry check.
                    if (onlyFace && targetStateIsFrame(level, target)) { if (FrameFacePaint.clear(be.paintFaces, face, be.paint)) be.refresh(); } else if (!onlyFace) { be.paint = CLEAR_COLOR; be.paintFaces = FrameFacePaint.blank(); be.refresh(); }
                }
                Entry current = validated(level, target);
                if (current != null) {
                    // A cleared face becomes -2 when a base color exists so it stays bare instead
                    // of falling back, else -1. If no paint remains, the entry is deleted and null
                    // is broadcast.
                    if (onlyFace) { int[] faces = current.faces().clone(); faces[face.ordinal()] = current.color() >= 0 ? -2 : -1; Entry next = new Entry(current.block(), current.color(), faces); if (!next.hasPaint()) data.painted.remove(target.asLong()); else data.painted.put(target.asLong(), next); broadcast(level, target, next.hasPaint() ? next : null); }
                    else { data.painted.remove(target.asLong()); broadcast(level, target, null); }
                    dirty = true;
                }
                MaterialBlocks.refreshAbove(level, target);
            }
        }
        if (dirty) data.setDirty();
    }
    /**
     * Creative players pay nothing; otherwise one item is taken from the first slot, in container
     * order, holding the matching dye.
     */
    private static boolean takeDye(ServerPlayer p, int c) { if (p.isCreative()) return true; DyeItem item = DyeItem.byColor(dye(c)); for (int i = 0; i < p.getInventory().getContainerSize(); i++) { ItemStack s = p.getInventory().getItem(i); if (s.is(item)) { s.shrink(1); return true; } } p.displayClientMessage(Component.literal("You need " + COLORS[c] + " dye."), true); return false; }

    public static boolean vehicleAllowed(Entity entity) {
        // Living entities are never vehicles, and with painting turned off every entity is
        // refused.
        if (entity == null || entity instanceof LivingEntity || !Config.PAINT.get()) return false;
        if (entity.getType().is(UNPAINTABLE_VEHICLES)) return false;
        if (entity instanceof VehicleEntity || entity.getType().is(PAINTABLE_VEHICLES)) return true;
        ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType());
        // As a fallback, the registry path and the simple class name (no package, where "minecraft"
        // holds "raft") are searched for any vehicle word as a substring, e.g. "minecart" matches "cart".
        String text = (id == null ? "" : id.getPath()) + " " + entity.getClass().getSimpleName();
        // Locale.ROOT keeps the lowercasing independent of the system language.
        text = text.toLowerCase(java.util.Locale.ROOT);
        for (String word : VEHICLE_WORDS) if (text.contains(word)) return true;
        return false;
    }
    /**
     * The attack is cancelled whenever a brush is held, on both sides, so the brush never strikes;
     * messages are sent only on the server.
     */
    @SubscribeEvent
    public static void attackEntity(AttackEntityEvent e) {
        Player player = e.getEntity();
        if (!player.getMainHandItem().is(RangesMisc.PAINTBRUSH.get()) || !Config.PAINT.get()) return;
        e.setCanceled(true);
        if (!(player instanceof ServerPlayer p)) return;
        Entity target = e.getTarget();
        if (target instanceof LivingEntity) {
            p.displayClientMessage(Component.literal("Living entities cannot be painted."), true);
            return;
        }
        if (!vehicleAllowed(target)) {
            p.displayClientMessage(Component.literal("This entity is not an approved paintable vehicle."), true);
            return;
        }
        if (player.isShiftKeyDown()) removeVehicle(p, target); else paintVehicle(p, target);
    }

    public static void paintVehicle(ServerPlayer p, Entity entity) {
        // Reach is 8 blocks (64 squared) here, unlike 6 for blocks.
        if (!vehicleAllowed(entity) || p.distanceToSqr(entity) > 64) return;
        int color = p.getPersistentData().getInt("rm_paint_color");
        if (color == CLEAR_COLOR) { removeVehicle(p, entity); return; }
        if (color < 0 || color > 15) color = 0;
        // Repainting the same color costs no dye and sends nothing.
        if (getVehiclePaint(entity) == color) return;
        if (!takeDye(p, color)) return;
        // Both copies are written, persistent data and the saved map, so getVehiclePaint agrees on
        // either path.
        entity.getPersistentData().putInt(VEHICLE_COLOR_KEY, color);
        VehicleData data = VehicleData.get(p.serverLevel());
        data.painted.put(entity.getUUID(), color);
        data.setDirty();
        broadcastVehicle(entity, color);
        p.displayClientMessage(Component.literal("Painted " + entity.getType().getDescription().getString() + " " + COLORS[color] + "."), true);
    }

    public static void removeVehicle(ServerPlayer p, Entity entity) {
        // Unlike paintVehicle this does not call vehicleAllowed, so paint can be cleared from any
        // non-living entity.
        if (entity instanceof LivingEntity || p.distanceToSqr(entity) > 64) return;
        boolean had = getVehiclePaint(entity) >= 0;
        entity.getPersistentData().remove(VEHICLE_COLOR_KEY);
        VehicleData data = VehicleData.get(p.serverLevel());
        if (data.painted.remove(entity.getUUID()) != null) data.setDirty();
        // The broadcast and message happen only if the entity had paint before.
        if (had) {
            broadcastVehicle(entity, CLEAR_COLOR);
            p.displayClientMessage(Component.literal("Vehicle paint removed."), true);
        }
    }

    /**
     * On the server the saved map wins and is copied into persistent data; without a map value, or
     * on the client, persistent data decides. Values outside 0..15 read as CLEAR_COLOR.
     */
    public static int getVehiclePaint(Entity entity) {
        if (entity == null || entity instanceof LivingEntity) return CLEAR_COLOR;
        if (entity.level() instanceof ServerLevel level) {
            Integer saved = VehicleData.get(level).painted.get(entity.getUUID());
            if (saved != null && saved >= 0 && saved < 16) { entity.getPersistentData().putInt(VEHICLE_COLOR_KEY, saved); return saved; }
        }
        CompoundTag data = entity.getPersistentData(); if (!data.contains(VEHICLE_COLOR_KEY, Tag.TAG_INT)) return CLEAR_COLOR; int color = data.getInt(VEHICLE_COLOR_KEY); return color >= 0 && color < 16 ? color : CLEAR_COLOR;
    }

    private static void broadcastVehicle(Entity entity, int color) {
        // Reaches only players currently tracking the entity.
        PacketDistributor.sendToPlayersTrackingEntity(entity, new Network.Sync(8, entity.getId(), color, ""));
    }

    /**
     * A valid color found in persistent data is copied into VehicleData when the map differs. The
     * current color is then sent to the new viewer if the entity is painted and allowed.
     */
    @SubscribeEvent
    public static void startTracking(PlayerEvent.StartTracking e) {
        if (!(e.getEntity() instanceof ServerPlayer viewer)) return;
        Entity target = e.getTarget();
        if (target.level() instanceof ServerLevel level && target.getPersistentData().contains(VEHICLE_COLOR_KEY, Tag.TAG_INT)) { int legacy = target.getPersistentData().getInt(VEHICLE_COLOR_KEY); if (legacy >= 0 && legacy < 16) { VehicleData vd = VehicleData.get(level); if (!Objects.equals(vd.painted.get(target.getUUID()), legacy)) { vd.painted.put(target.getUUID(), legacy); vd.setDirty(); } } }
        int color = getVehiclePaint(target);
        if (color >= 0 && vehicleAllowed(target)) Network.send(viewer, 8, target.getId(), color, "");
    }
    /**
     * A stored block id that no longer matches the block there drops the entry and marks the data
     * dirty, so a replaced block loses its paint the first time it is checked.
     */
    private static Entry validated(ServerLevel level, BlockPos pos) { Data data = Data.get(level); Entry entry = data.painted.get(pos.asLong()); if (entry == null) return null; if (!entry.block().equals(BuiltInRegistries.BLOCK.getKey(level.getBlockState(pos).getBlock()).toString())) { data.painted.remove(pos.asLong()); data.setDirty(); return null; } return entry; }
    /**
     * Returns only the base color; face overrides are ignored.
     */
    public static int get(ServerLevel level, BlockPos pos) { Entry v = validated(level, pos); return v == null ? CLEAR_COLOR : v.color(); }
    /**
     * (viewDistance + 1) * 16 clamped to 128..272: a view distance of 10 gives 176, 2 gives 128,
     * and 32 gives 272.
     */
    private static double syncRadius(ServerLevel level) { int viewDistance = level.getServer().getPlayerList().getViewDistance(); return Math.max(128, Math.min(272, (viewDistance + 1) * 16)); }
    /**
     * Starts with pos.toShortString; only when faces are overridden it appends '|' and the six
     * face values, e.g. "1, 64, -3|-1,14,-1,-1,-1,-1".
     */
    private static String payload(BlockPos pos, Entry entry) { StringBuilder msg = new StringBuilder(pos.toShortString()); if (entry != null && hasFaceOverrides(entry)) { msg.append('|'); for (int i = 0; i < 6; i++) msg.append(i == 0 ? "" : ",").append(entry.faces()[i]); } return msg.toString(); }
    /**
     * Goes to each player in the level within the sync radius; a null entry is sent as
     * CLEAR_COLOR.
     */
    private static void broadcast(ServerLevel level, BlockPos pos, Entry entry) { double radius = syncRadius(level); double radiusSq = radius * radius; for (ServerPlayer viewer : level.players()) if (viewer.distanceToSqr(pos.getCenter()) < radiusSq) Network.send(viewer, 5, 0, entry == null ? CLEAR_COLOR : entry.color(), payload(pos, entry)); }

    /**
     * Runs once every 100 ticks per player. The key set is copied because validated may remove
     * entries. Entries in range go out nearest first, skipping unloaded chunks and entries without
     * paint, capped at 2000; then up to 128 painted vehicles within 80 blocks (6400 is 80
     * squared).
     */
    @SubscribeEvent public static void sync(PlayerTickEvent.Post e) { if (!(e.getEntity() instanceof ServerPlayer p) || p.tickCount % 100 != 0) return; ServerLevel level = p.serverLevel(); Data data = Data.get(level); int sent = 0; double radius = syncRadius(level); double radiusSq = radius * radius; List<BlockPos> nearby = new ArrayList<>(); for (long packedPos : new ArrayList<>(data.painted.keySet())) { BlockPos pos = BlockPos.of(packedPos); if (p.distanceToSqr(pos.getCenter()) <= radiusSq) nearby.add(pos); } nearby.sort(Comparator.comparingDouble(pos -> p.distanceToSqr(pos.getCenter()))); for (BlockPos pos : nearby) { if (!level.hasChunkAt(pos)) continue; Entry paint = validated(level, pos); if (paint == null || !paint.hasPaint()) continue; Network.send(p, 5, 0, paint.color(), payload(pos, paint)); sent++; if (sent >= 2000) break; } int vehicleSent = 0; for (Entity entity : level.getAllEntities()) { if (entity == p || entity instanceof LivingEntity || p.distanceToSqr(entity) > 6400D) continue; int color = getVehiclePaint(entity); if (color < 0 || !vehicleAllowed(entity)) continue; Network.send(p, 8, entity.getId(), color, ""); vehicleSent++; if (vehicleSent >= 128) break; } }

    /**
     * The state is read while the block is still there, so linked finds the other door or bed half
     * and both entries are removed and broadcast as cleared.
     */
    @SubscribeEvent public static void breakBlock(BlockEvent.BreakEvent e) { if (!(e.getLevel() instanceof ServerLevel level)) return; Data d = Data.get(level); boolean dirty = false; BlockState state = level.getBlockState(e.getPos()); for (BlockPos target : linked(level, e.getPos(), state)) if (d.painted.remove(target.asLong()) != null) { dirty = true; broadcast(level, target, null); } if (dirty) d.setDirty(); }
}
