/*
 * Runs the paint feature end to end on the shared host. Server actions go through the player's
 * game mode and client input through HOST.minecraft, and the results are read from PaintSystem's
 * saved block and vehicle data, ClientLogic's colour maps, recorded packets and rendered draws.
 * Each test starts from clean() around a new origin o, and most take their player from painter(),
 * so the brush, colour, mode, size and dye stock are known. HOST.flush() runs before the client
 * maps are checked, and HOST.tick() runs whenever the client must notice a new aim.
 */
package com.zalletec.rangesmisc;

import static com.zalletec.rangesmisc.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.systems.RenderSystem;
import com.zalletec.rangestrains.track.TrackPaintBridge;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.network.PacketDistributor;

/** P1-P8: the brush screen, painting and removing paint on blocks and vehicles, syncing, breaking, the overlay, train tracks. */
class PaintTest {
    /**
     * These match the ids of DyeColor.RED and DyeColor.BLUE, and they are used directly as paint
     * colours.
     */
    static final int RED = 14, BLUE = 11;
    final ServerLevel level = HOST.server.overworld();
    /**
     * The area origin, reset by clean() before each test; every position below is an offset from
     * it.
     */
    BlockPos o;

    @BeforeEach
    void clean() {
        o = area(2);
        // Clears a 17 by 4 by 17 box from o upward but not the layer under o, which p2 expects to
        // be stone and which the tests use as the floor they paint.
        for (int x = -8; x <= 8; x++) for (int y = 0; y < 4; y++) for (int z = -8; z <= 8; z++) level.setBlock(o.offset(x, y, z), Blocks.AIR.defaultBlockState(), 3);
        // Players are kept because PLAYER is shared; carts, cows and frames left by earlier tests
        // are dropped.
        level.getEntities(null, new AABB(o).inflate(16), e -> !(e instanceof Player)).forEach(Entity::discard);
        // Drops only saved entries within 20 blocks of o on x, so paint stored elsewhere in the
        // shared level survives; keys are packed positions.
        PaintSystem.Data.get(level).painted.keySet().removeIf(k -> Math.abs(BlockPos.of(k).getX() - o.getX()) < 20);
        PaintSystem.VehicleData.get(level).painted.clear();
        // The client maps and brush flags are static, so without this they would still hold paint
        // from an earlier test.
        ClientLogic.COLORS.clear();
        ClientLogic.FACE_COLORS.clear();
        ClientLogic.VEHICLE_COLORS.clear();
        ClientLogic.FACE_ONLY = false;
        ClientLogic.BRUSH_SIZE = 1;
        HOST.received.remove(PLAYER.getUUID());
    }

    /** The client's player at the area's centre with a brush, red selected, one block, whole-block mode, and red dye. */
    ServerPlayer painter(int dyes) {
        ServerPlayer p = fresh(PLAYER, o);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(RangesMisc.PAINTBRUSH.get()));
        if (dyes > 0) p.getInventory().setItem(8, new ItemStack(DyeItem.byColor(DyeColor.RED), dyes));
        PaintSystem.select(p, RED);
        PaintSystem.selectMode(p, 0);
        PaintSystem.selectSize(p, 1);
        // Clearing here means lastMessage reports only messages caused by the test's own steps.
        p.messages.clear();
        return p;
    }

    /** Turns the player to look at the centre of a face, and ticks so the client picks it. */
    static void aim(ServerPlayer p, BlockPos pos, Direction face) {
        // The vector from the eye to the face's centre, which is the block centre moved half a
        // block along the face normal; for UP that adds (0, .5, 0).
        Vec3 d = pos.getCenter().add(face.getStepX() * .5, face.getStepY() * .5, face.getStepZ() * .5).subtract(p.getEyePosition());
        // Minecraft yaw is 0 toward +z and grows toward -x, hence atan2(-dx, dz). Pitch is
        // positive when looking down, so a target straight below gives -atan2(negative y, 0),
        // which is 90 degrees.
        p.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        p.setXRot((float) Math.toDegrees(-Math.atan2(d.y, Math.hypot(d.x, d.z))));
        HOST.tick();
    }

    BlockPos stone(int dx, int dy, int dz) {
        BlockPos p = o.offset(dx, dy, dz);
        level.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        return p;
    }

    /** The 3x3 square of blocks around c in the horizontal plane. */
    static List<BlockPos> square(BlockPos c) {
        List<BlockPos> out = new java.util.ArrayList<>();
        for (int x = -1; x <= 1; x++) for (int z = -1; z <= 1; z++) out.add(c.offset(x, 0, z));
        return out;
    }

    /**
     * Looks up saved paint by packed position; null means the block has no entry at all.
     */
    PaintSystem.Entry entry(BlockPos p) { return PaintSystem.Data.get(level).painted.get(p.asLong()); }

    static int dyes(ServerPlayer p) { return p.getInventory().getItem(8).getCount(); }

    static void press(String label) {
        // Takes the first on-screen widget whose text is exactly the label; orElseThrow fails the
        // test if the screen lacks that widget.
        AbstractWidget w = HOST.minecraft.screen.children().stream().filter(b -> b.getMessage().getString().equals(label)).findFirst().orElseThrow();
        // Left click (button 0) one pixel inside the widget's corner, so it lands within its
        // bounds.
        HOST.minecraft.screen.mouseClicked(w.getX() + 1, w.getY() + 1, 0);
        HOST.flush();
    }

    <T extends Entity> T spawn(EntityType<T> type, int dx, int dz) {
        T e = type.create(level);
        e.setPos(o.getX() + dx + .5, o.getY(), o.getZ() + dz + .5);
        level.addFreshEntity(e);
        return e;
    }

    @Test
    void p1BrushOpensTheScreenWhoseButtonsSetColourModeAndSize() {
        ServerPlayer p = painter(0);
        // Aiming at the cleared air above the area still opens the colour screen when the brush is
        // used.
        aim(p, o.above(3), Direction.DOWN);
        HOST.minecraft.startUseItem();
        assertInstanceOf(ClientLogic.ColorsScreen.class, HOST.minecraft.screen);
        // Choosing a colour closes the screen, so the colour is pressed last; otherwise the later
        // presses would find no screen.
        press("Face Only");
        press("5x5");
        press("blue");
        assertNull(HOST.minecraft.screen);
        CompoundTag data = p.getPersistentData();
        assertTrue(data.getBoolean("rm_paint_faces"));
        assertEquals(5, data.getInt("rm_paint_size"));
        assertEquals(BLUE, data.getInt("rm_paint_color"));
        assertEquals("Brush color: blue", lastMessage(p));

        // Using the brush on a real block without sneaking opens the screen again instead of
        // painting; it is then closed so later tests start with no screen.
        aim(p, o.below(), Direction.UP);
        HOST.minecraft.startUseItem();
        assertInstanceOf(ClientLogic.ColorsScreen.class, HOST.minecraft.screen);
        HOST.minecraft.setScreen(null);
    }

    @Test
    void p2LeftClickPaintsTheSquareOrOneFaceAndClientsGetIt() {
        ServerPlayer p = painter(64);
        PaintSystem.selectSize(p, 3);
        aim(p, o.below(), Direction.UP);
        HOST.minecraft.startAttack();
        HOST.flush();
        for (BlockPos f : square(o.below())) {
            assertEquals(RED, entry(f).color(), f.toString());
            assertEquals(RED, ClientLogic.COLORS.get(f));
        }
        // 64 - 55 = 9, one dye for each block of the 3x3 square.
        assertEquals(55, dyes(p));
        // The paint is stored alongside the block, which stays stone.
        assertEquals(Blocks.STONE, level.getBlockState(o.below()).getBlock());

        BlockPos side = stone(2, 0, 0);
        PaintSystem.selectSize(p, 1);
        PaintSystem.selectMode(p, 1);
        // Face mode on the west face fills index 4, WEST's ordinal in DOWN, UP, NORTH, SOUTH,
        // WEST, EAST order; the other faces and the whole-block colour read -1.
        p.gameMode.startDestroyBlock(side, Direction.WEST);
        HOST.flush();
        assertArrayEquals(new int[] {-1, -1, -1, -1, RED, -1}, entry(side).faces());
        assertEquals(-1, entry(side).color());
        assertArrayEquals(entry(side).faces(), ClientLogic.FACE_COLORS.get(side));
    }

    @Test
    void p3SneakRightClickRemovesPaint() {
        ServerPlayer p = painter(64);
        PaintSystem.selectSize(p, 3);
        p.gameMode.startDestroyBlock(o.below(), Direction.UP);
        BlockPos side = stone(2, 0, 0);
        PaintSystem.selectSize(p, 1);
        p.gameMode.startDestroyBlock(side, Direction.WEST);
        HOST.flush();
        // Nine floor blocks plus the side block.
        assertEquals(10, ClientLogic.COLORS.size());

        p.setShiftKeyDown(true);
        PaintSystem.selectSize(p, 3);
        aim(p, o.below(), Direction.UP);
        // Sneaking and using removes paint over the same 3x3 square, which leaves only the side
        // block in the client map.
        HOST.minecraft.startUseItem();
        HOST.flush();
        assertNull(entry(o.offset(1, -1, 1)));
        assertEquals(1, ClientLogic.COLORS.size());

        PaintSystem.selectSize(p, 1);
        PaintSystem.selectMode(p, 1);
        aim(p, side, Direction.WEST);
        HOST.minecraft.startUseItem();
        HOST.flush();
        // Removing paint in face mode from a whole-painted block keeps its RED entry and records
        // -2 for the west face only, and the client map shows the same.
        assertEquals(RED, entry(side).color());
        assertEquals(-2, entry(side).face(Direction.WEST));
        assertEquals(-2, ClientLogic.FACE_COLORS.get(side)[Direction.WEST.ordinal()]);
    }

    @Test
    void p4AttackingWithTheBrushPaintsVehiclesOnly() {
        ServerPlayer p = painter(64);
        Entity cart = spawn(EntityType.MINECART, 2, 0);
        aim(p, cart.blockPosition(), Direction.DOWN);
        assertInstanceOf(EntityHitResult.class, HOST.minecraft.hitResult);
        HOST.minecraft.startAttack();
        HOST.flush();
        assertEquals("Painted Minecart red.", lastMessage(p));
        assertEquals(RED, PaintSystem.getVehiclePaint(cart));
        // Painting a vehicle costs one dye, 64 to 63, and the client keys the colour by entity id.
        assertEquals(63, dyes(p));
        assertEquals(RED, ClientLogic.VEHICLE_COLORS.get(cart.getId()));

        p.setShiftKeyDown(true);
        p.gameMode.attack(cart);
        HOST.flush();
        assertEquals("Vehicle paint removed.", lastMessage(p));
        assertEquals(PaintSystem.CLEAR_COLOR, PaintSystem.getVehiclePaint(cart));
        assertFalse(ClientLogic.VEHICLE_COLORS.containsKey(cart.getId()));

        p.setShiftKeyDown(false);
        // Neither rejection below takes any dye, so the count stays at 63.
        p.gameMode.attack(spawn(EntityType.COW, -2, 0));
        assertEquals("Living entities cannot be painted.", lastMessage(p));
        ItemFrame frame = new ItemFrame(level, o.offset(0, 0, 2), Direction.UP);
        level.addFreshEntity(frame);
        p.gameMode.attack(frame);
        assertEquals("This entity is not an approved paintable vehicle.", lastMessage(p));
        assertEquals(63, dyes(p));
    }

    @Test
    void p5ResyncAndTrackingReachASecondPlayer() {
        ServerPlayer p = painter(64);
        BlockPos side = stone(2, 0, 0);
        p.gameMode.startDestroyBlock(side, Direction.WEST);
        Entity cart = spawn(EntityType.MINECART, 0, 3);
        p.gameMode.attack(cart);
        // A second player joins, and the finally block makes sure they leave even if an assertion
        // fails, since the host is shared.
        ServerPlayer bob = join("PaintBob", false);
        try {
            HOST.received.remove(bob.getUUID());
            bob.teleportTo(o.getX() + 4.5, o.getY(), o.getZ() + 4.5);
            // One tick after Bob moves near the cart, he must receive its vehicle sync: kind 8,
            // keyed by the cart's entity id.
            HOST.tick();
            assertTrue(HOST.received.get(bob.getUUID()).contains(new Network.Sync(8, cart.getId(), RED, "")));
            // Forgets that first sync, then ticks until Bob's tick count reaches a multiple of
            // 100, where the test expects a full resync with the block paint (kind 5, position as
            // text) and the cart paint again.
            HOST.received.remove(bob.getUUID());
            while (bob.tickCount % 100 != 0) HOST.tick();
            List<?> got = HOST.received.get(bob.getUUID());
            assertTrue(got.contains(new Network.Sync(5, 0, RED, side.toShortString())), String.valueOf(got));
            assertTrue(got.contains(new Network.Sync(8, cart.getId(), RED, "")));
        } finally {
            HOST.leave(bob);
        }
    }

    @Test
    void p6BreakingAPaintedBlockClearsItsPaint() {
        ServerPlayer p = painter(64);
        BlockPos side = stone(2, 0, 0);
        p.gameMode.startDestroyBlock(side, Direction.WEST);
        HOST.flush();
        assertEquals(RED, ClientLogic.COLORS.get(side));
        // With an empty hand, the next click is an ordinary block break rather than another brush
        // stroke.
        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        p.gameMode.startDestroyBlock(side, Direction.WEST);
        HOST.flush();
        assertTrue(level.getBlockState(side).isAir());
        assertNull(entry(side));
        assertFalse(ClientLogic.COLORS.containsKey(side));
    }

    /** Each vertex colour times the shader colour gives the dye's own colour. */
    static boolean tinted(RenderSystem.Draw d, DyeColor dye) {
        int rgb = dye.getTextureDiffuseColor();
        return !d.vertices().isEmpty() && d.polygonOffset() && d.vertices().stream().allMatch(v -> {
            for (int i = 0; i < 3; i++) {
                // i = 0, 1, 2 gives shifts 16, 8, 0, which pick the red, green and blue bytes. For
                // example, a vertex red of 255 with a shader red of 0.7 matches a dye red byte of
                // 179, since 179/255 is about 0.702.
                int shift = 16 - 8 * i;
                if (Math.abs((v.color >> shift & 255) / 255f * d.shaderColor()[i] - (rgb >> shift & 255) / 255f) > 0.01) return false;
            }
            return true;
        });
    }

    @Test
    void p7OverlayDrawsPaintedBlocksFacesAndVehiclesTinted() {
        ServerPlayer p = painter(64);
        BlockPos whole = stone(2, 0, 0), face = stone(2, 0, 2);
        p.gameMode.startDestroyBlock(whole, Direction.WEST);
        Entity cart = spawn(EntityType.MINECART, -2, 0);
        p.gameMode.attack(cart);
        // Blue dye goes into slot 7 because slot 8 already holds the red.
        p.getInventory().setItem(7, new ItemStack(DyeItem.byColor(DyeColor.BLUE), 4));
        PaintSystem.select(p, BLUE);
        PaintSystem.selectMode(p, 1);
        p.gameMode.startDestroyBlock(face, Direction.WEST);
        HOST.flush();
        aim(p, whole, Direction.WEST);
        HOST.minecraft.render(0, 0, 0);
        List<RenderSystem.Draw> draws = List.copyOf(RenderSystem.DRAWS);
        RenderSystem.Draw block = draws.stream().filter(d -> tinted(d, DyeColor.RED) && d.type().toString().equals("solid")).findFirst().orElseThrow();
        // 24 vertices: four for each of the six faces of the whole-painted block, drawn with the
        // solid render type.
        assertEquals(24, block.vertices().size());
        RenderSystem.Draw side = draws.stream().filter(d -> tinted(d, DyeColor.BLUE)).findFirst().orElseThrow();
        // The face overlay is a single quad whose normals all point toward -x, the west face.
        assertEquals(4, side.vertices().size());
        assertTrue(side.vertices().stream().allMatch(v -> v.nx == -1 && v.ny == 0 && v.nz == 0));
        // The cart's tint appears in a draw whose render type names the minecart entity texture.
        assertTrue(draws.stream().anyMatch(d -> tinted(d, DyeColor.RED) && d.type().toString().contains("entity/minecart")));
    }

    @Test
    void p8PaintingATrackSelectionHandsOnToTheTrainsBridge() {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("rangestrains", "track_selection");
        // Registers a plain block under the trains mod's track id only if it is absent, so a
        // second run does not register it twice.
        if (!BuiltInRegistries.BLOCK.containsKey(id)) Registry.register(BuiltInRegistries.BLOCK, id, new Block(BlockBehaviour.Properties.of()));
        // With the trains mod marked as loaded, painting that block goes to TrackPaintBridge; the
        // finally block removes the mark again for the other tests.
        ModList.get().add("rangestrains");
        try {
            ServerPlayer p = painter(64);
            BlockPos track = o.offset(2, 0, 0);
            level.setBlock(track, BuiltInRegistries.BLOCK.get(id).defaultBlockState(), 3);
            p.gameMode.startDestroyBlock(track, Direction.WEST);
            assertEquals(RED, TrackPaintBridge.paintAt(Level.OVERWORLD, track));
            // The same colour again is still the bridge's: no dye taken, no paint of this mod.
            p.gameMode.startDestroyBlock(track, Direction.WEST);
            assertEquals(List.of(RED, 64), List.of(TrackPaintBridge.paintAt(Level.OVERWORLD, track), dyes(p)));
            assertNull(entry(track));
            p.setShiftKeyDown(true);
            aim(p, track, Direction.WEST);
            // Sneaking and using the brush on the track also removes the colour from the bridge.
            HOST.minecraft.startUseItem();
            HOST.flush();
            assertNull(TrackPaintBridge.paintAt(Level.OVERWORLD, track));
        } finally {
            ModList.get().remove("rangestrains");
        }
    }

    @Test
    void aClickedFaceMustBeInReachAndInSight() {
        ServerPlayer p = painter(64);
        // looked is three blocks east in plain view, hidden stands right behind it, far is seven
        // blocks out, beside is one block south of looked, and behind lies west of the player.
        BlockPos looked = stone(3, 0, 0), beside = stone(3, 0, 1), hidden = stone(4, 0, 0), far = stone(7, 0, 0), behind = stone(-3, 0, 0);
        aim(p, looked, Direction.WEST);
        // These packets go straight to the server as action 9 with a face ordinal and a position,
        // so the client's aim plays no part and the server must judge each one.
        for (BlockPos b : List.of(beside, hidden, far)) PacketDistributor.sendToServer(new Network.Action(9, Direction.WEST.ordinal(), b, ""));
        PacketDistributor.sendToServer(new Network.Action(9, Direction.EAST.ordinal(), behind, ""));
        // Face index 6 is past the six directions, so even the block in view stays unpainted.
        PacketDistributor.sendToServer(new Network.Action(9, 6, looked, ""));
        HOST.flush();
        assertEquals(RED, entry(beside).color());
        for (BlockPos b : List.of(looked, hidden, far, behind)) assertNull(entry(b), b.toString());
    }

    @Test
    void facePaintNeedsAFullPlainBlockOrAFilledFrame() {
        ServerPlayer p = painter(64);
        PaintSystem.selectMode(p, 1);
        BlockPos mailbox = o.offset(2, 0, 0), frame = o.offset(2, 0, 2), door = o.offset(2, 0, -2);
        level.setBlock(mailbox, RangesMisc.MAILBOX.get().defaultBlockState(), 3);
        level.setBlock(frame, RangesMisc.UNIVERSAL_FRAME.get().defaultBlockState(), 3);
        level.setBlock(door, Blocks.OAK_DOOR.defaultBlockState(), 3);
        for (BlockPos b : List.of(mailbox, frame, door)) {
            // faceEligible rejects all three blocks, and a face-mode click on each gives the same
            // message.
            assertFalse(PaintSystem.faceEligible(level, b, level.getBlockState(b)));
            p.messages.clear();
            p.gameMode.startDestroyBlock(b, Direction.WEST);
            assertEquals("Face paint needs a filled frame or an ordinary full block.", lastMessage(p));
        }
        MaterialBlocks.MaterialEntity be = (MaterialBlocks.MaterialEntity) level.getBlockEntity(frame);
        // Once filled with stone the frame qualifies, and its face paint goes into the block
        // entity's own array rather than the level's saved map.
        be.frameMaterial.setItem(0, new ItemStack(Items.STONE));
        p.gameMode.startDestroyBlock(frame, Direction.WEST);
        assertEquals(RED, be.paintFaces[Direction.WEST.ordinal()]);
        assertEquals(-1, be.paint);
        PaintSystem.selectMode(p, 0);
        // Whole-block mode on the filled frame sets its base paint and resets the faces to blank,
        // still with no saved entry; two dyes have been used in all.
        p.gameMode.startDestroyBlock(frame, Direction.UP);
        assertEquals(RED, be.paint);
        assertArrayEquals(FrameFacePaint.blank(), be.paintFaces);
        assertNull(entry(frame));
        assertEquals(62, dyes(p));
    }

    @Test
    void doorAndBedHalvesArePaintedChargedAndClearedTogether() {
        ServerPlayer p = painter(64);
        BlockPos door = o.offset(2, 0, 0), foot = o.offset(-2, 0, 0), head = foot.relative(Direction.NORTH);
        BlockState lower = Blocks.OAK_DOOR.defaultBlockState();
        level.setBlock(door, lower, 3);
        level.setBlock(door.above(), lower.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER), 3);
        BlockState bed = Blocks.RED_BED.defaultBlockState().setValue(BedBlock.FACING, Direction.NORTH);
        level.setBlock(foot, bed, 3);
        level.setBlock(head, bed.setValue(BedBlock.PART, BedPart.HEAD), 3);

        p.gameMode.startDestroyBlock(door, Direction.WEST);
        // Painting the lower door half paints the upper half as well, for one dye.
        assertEquals(RED, entry(door.above()).color());
        assertEquals(63, dyes(p));
        PaintSystem.selectSize(p, 3);
        // Size 3 on the bed head also covers the foot, yet 63 to 62 shows the pair costs a single
        // dye; the rest of the square is air.
        p.gameMode.startDestroyBlock(head, Direction.UP);
        assertEquals(RED, entry(foot).color());
        assertEquals(RED, entry(head).color());
        assertEquals(62, dyes(p));

        p.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        // Breaking one half with an empty hand clears the paint from both halves of the door and
        // of the bed.
        p.gameMode.destroyBlock(door.above());
        p.gameMode.destroyBlock(foot);
        for (BlockPos b : List.of(door, door.above(), foot, head)) assertNull(entry(b), b.toString());
    }

    @Test
    void dyeIsTakenOnlyForBlocksThatChange() {
        ServerPlayer p = painter(64);
        // One dye for the centre, eight for the rest of the square, then none for repainting the
        // same colour: 64 - 1 - 8 = 55.
        p.gameMode.startDestroyBlock(o.below(), Direction.UP);
        PaintSystem.selectSize(p, 3);
        p.gameMode.startDestroyBlock(o.below(), Direction.UP);
        p.gameMode.startDestroyBlock(o.below(), Direction.UP);
        assertEquals(55, dyes(p));

        p = painter(3);
        PaintSystem.selectSize(p, 3);
        BlockPos floor = o.offset(0, -1, 4);
        // Three dyes paint three of the nine blocks; the rest stay unpainted and the player is
        // told why.
        p.gameMode.startDestroyBlock(floor, Direction.UP);
        assertEquals("You need red dye.", lastMessage(p));
        assertEquals(3, square(floor).stream().filter(b -> entry(b) != null).count());

        // In creative mode with an empty inventory the whole square is painted, so no dye is
        // needed there.
        p.setGameMode(GameType.CREATIVE);
        p.getInventory().clearContent();
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(RangesMisc.PAINTBRUSH.get()));
        p.gameMode.startDestroyBlock(floor, Direction.UP);
        assertEquals(9, square(floor).stream().filter(b -> entry(b) != null).count());
    }

    @Test
    void frameFacePaintKeepsOverridesAndClears() {
        int[] faces = FrameFacePaint.blank();
        // apply reports whether the face changed: true for a new colour, false for the same colour
        // or for -1.
        assertTrue(FrameFacePaint.apply(faces, Direction.UP, RED));
        assertFalse(FrameFacePaint.apply(faces, Direction.UP, RED));
        assertFalse(FrameFacePaint.apply(faces, Direction.UP, -1));
        // effective returns the face override if there is one and otherwise falls back to the base
        // colour.
        assertEquals(RED, FrameFacePaint.effective(faces, BLUE, Direction.UP));
        assertEquals(BLUE, FrameFacePaint.effective(faces, BLUE, Direction.DOWN));
        // Clearing a face over a BLUE base returns true and makes that face read -1, so the
        // cleared face no longer shows the base.
        assertTrue(FrameFacePaint.clear(faces, Direction.DOWN, BLUE));
        assertEquals(-1, FrameFacePaint.effective(faces, BLUE, Direction.DOWN));
        // With base -1 the first clear still changes the face, and a second clear changes nothing.
        assertTrue(FrameFacePaint.clear(faces, Direction.UP, -1));
        assertFalse(FrameFacePaint.clear(faces, Direction.UP, -1));

        CompoundTag tag = new CompoundTag();
        FrameFacePaint.write(tag, faces);
        assertArrayEquals(faces, FrameFacePaint.read(tag));
        // Writing all-blank faces removes the key instead of storing an array.
        FrameFacePaint.write(tag, FrameFacePaint.blank());
        assertFalse(tag.contains(FrameFacePaint.NBT_KEY));
        tag.putIntArray(FrameFacePaint.NBT_KEY, new int[] {99, -3, 5});
        // Reading repairs bad data: 99 and -3 become -1, 5 stays, and the missing entries up to
        // six are filled with -1.
        assertArrayEquals(new int[] {-1, -1, 5, -1, -1, -1}, FrameFacePaint.read(tag));
    }
}
