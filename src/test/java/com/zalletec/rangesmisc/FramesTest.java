/*
 * Tests run a hosted game through real player actions and check the outcome. The actions are using
 * items on blocks, breaking blocks, pressing keys and clicking screen widgets. The checks read
 * block entities, dropped items, chat messages and the vertices captured in RenderSystem.DRAWS.
 * The helpers at the top build custom-data stacks and face hits, clear test area 3, pick up drops
 * and capture one renderer's output. The later tests call the plain rules directly: shape search
 * ranking, orientation stepping, the 24-entry rotation table, material validity and blueprint
 * matching. All tests share one overworld and one client screen, so the tests that place blocks
 * start with area() to clear leftovers.
 */
package com.zalletec.rangesmisc;

import static com.zalletec.rangesmisc.TestGame.*;
import static com.zalletec.rangesmisc.FramePlacementMath.*;
import static com.zalletec.rangesmisc.RotationWand.*;
import static net.minecraft.core.Direction.*;
import static net.minecraft.world.InteractionHand.MAIN_HAND;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder.Vertex;
import com.mojang.blaze3d.vertex.*;
import com.zalletec.rangesmisc.MaterialBlocks.MaterialEntity;
import com.zalletec.rangesmisc.mixin.WorkstationFaceMixin;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.components.*;
import net.minecraft.client.renderer.*;
import net.minecraft.core.*;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.*;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.*;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.*;

/** Jobs F1-F10: material blocks, frames, the Shape Workshop, the rotation wand and their drawing. */
class FramesTest {
    /**
     * The hosted server's overworld. Blocks and dropped items from one test stay in it until
     * area() clears them again.
     */
    private static final ServerLevel LEVEL = HOST.server.overworld();
    /**
     * YELLOW is the diffuse colour of dye 4 with the alpha byte forced to 0xFF. Vertex colours
     * carry alpha, so this is the value a painted vertex is compared against.
     */
    private static final int RAMP = FrameShapes.RAMP, YELLOW = 0xFF000000 | DyeColor.byId(4).getTextureDiffuseColor();
    /**
     * Registry ids in the form that the "source" tag holds them.
     */
    private static final String STONE = "minecraft:stone", OAK = "minecraft:oak_planks";

    /**
     * Builds a tag from alternating key and value arguments: Integer values go in with putInt,
     * String values with putString, and anything else is cast to Tag. For example, tag("shape",
     * RAMP, "source", STONE) gives an int "shape" and a string "source". An odd argument count
     * throws at kv[i + 1].
     */
    private static CompoundTag tag(Object... kv) {
        CompoundTag t = new CompoundTag();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof Integer n) t.putInt((String) kv[i], n);
            else if (kv[i + 1] instanceof String s) t.putString((String) kv[i], s);
            else t.put((String) kv[i], (Tag) kv[i + 1]);
        }
        return t;
    }

    /**
     * The tag goes into the CUSTOM_DATA component, which is where data() reads it back.
     */
    private static ItemStack stack(Item item, int count, CompoundTag data) {
        ItemStack s = new ItemStack(item, count);
        s.set(DataComponents.CUSTOM_DATA, CustomData.of(data));
        return s;
    }

    private static CompoundTag data(ItemStack s) { return FrameInteraction.getTag(s); }

    /**
     * Looks up an item by path in the mod's namespace, for example "material_stairs".
     */
    private static Item item(String id) { return BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(RangesMisc.MODID, id)); }

    /**
     * The hit point is the centre of the clicked face: the block centre moved half a block along
     * the face normal. For UP on (0,0,0) this gives (0.5, 1, 0.5).
     */
    private static BlockHitResult hit(BlockPos p, Direction face) {
        return new BlockHitResult(Vec3.atCenterOf(p).add(face.getStepX() * .5, face.getStepY() * .5, face.getStepZ() * .5), face, p, false);
    }

    /** Test area 3, emptied above its floor. */
    private static BlockPos area() {
        BlockPos o = TestGame.area(3);
        // Clears a 17 by 3 by 17 box (x and z from -8 to 8, y from 0 to 2) so earlier blocks can't
        // get in the way. Layers below o are left as the floor that placements click on with
        // .below().
        for (int x = -8; x <= 8; x++) for (int y = 0; y < 3; y++) for (int z = -8; z <= 8; z++) LEVEL.removeBlock(o.offset(x, y, z), false);
        // Removes dropped items within 9 blocks, so that drop() later finds only what the current
        // test dropped.
        LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(o).inflate(9)).forEach(ItemEntity::discard);
        return o;
    }

    /**
     * Throws ClassCastException if the block entity at p is of another type.
     */
    private static MaterialEntity entity(BlockPos p) { return (MaterialEntity) LEVEL.getBlockEntity(p); }

    /** The one item dropped at p, picked up. */
    private static ItemStack drop(BlockPos p) {
        // Takes the first item entity inside p's unit box and throws if nothing dropped there. The
        // stack is still read after discard(), which only removes the entity from the world.
        ItemEntity e = LEVEL.getEntitiesOfClass(ItemEntity.class, new AABB(p)).get(0);
        e.discard();
        return e.getItem();
    }

    /** What a block entity's renderer (pose at the block's corner) or an item's draws. */
    private static List<RenderSystem.Draw> draw(BlockEntity be, ItemStack item) {
        // Clearing first makes the returned list hold only this call's draws.
        RenderSystem.DRAWS.clear();
        MultiBufferSource.BufferSource buffers = MultiBufferSource.immediate(new ByteBufferBuilder(1 << 16));
        // A fresh identity pose means block vertices come out relative to the block's corner, in
        // 0..1, which the ramp test checks.
        if (be != null) HOST.minecraft.getBlockEntityRenderDispatcher().render(be, 0, new PoseStack(), buffers);
        else HOST.minecraft.getItemRenderer().renderStatic(item, ItemDisplayContext.GUI, LightTexture.FULL_BRIGHT, 0, new PoseStack(), buffers, null, 0);
        // endBatch flushes the buffered geometry so that it reaches DRAWS before the copy is
        // taken.
        buffers.endBatch();
        return List.copyOf(RenderSystem.DRAWS);
    }

    private static List<Vertex> vertices(List<RenderSystem.Draw> draws) { return draws.stream().flatMap(d -> d.vertices().stream()).toList(); }

    /**
     * Clicks one pixel inside the widget's top-left corner with button 0.
     */
    private static void click(AbstractWidget w) { HOST.minecraft.screen.mouseClicked(w.getX() + 1, w.getY() + 1, 0); }

    private static AbstractWidget widget(String text) {
        // Finds the first visible widget whose label contains the text. A missing label throws, so
        // the test fails there.
        return HOST.minecraft.screen.children().stream().filter(w -> w.visible && w.getMessage().getString().contains(text)).findFirst().orElseThrow();
    }

    /** The visible gallery cells of the workshop. */
    private static List<AbstractWidget> cells() { return HOST.minecraft.screen.children().stream().filter(w -> w.visible && w.getHeight() == 45).toList(); }

    /**
     * Fires whatever key mapping is bound to this GLFW key code, so it reacts on the next client
     * tick.
     */
    private static void key(int glfw) { KeyMapping.click(InputConstants.Type.KEYSYM, glfw); }

    @Test
    void materialBlocksTakeTheItemsDataCopyTheBlockBelowAndDropIt() {
        // The glass goes one block east of o and stands on the floor block under it; the door goes
        // three blocks east.
        BlockPos o = area(), glass = o.offset(1, 0, 0), under = glass.below(), door = o.offset(3, 0, 0);
        ServerPlayer p = fresh(PLAYER, o);
        p.setItemInHand(MAIN_HAND, new ItemStack(RangesMisc.ONE_WAY_GLASS.get()));
        // Places glass on top of the stone floor; its source is then copied from the stone below.
        p.gameMode.useItemOn(MAIN_HAND, hit(under, UP));
        assertEquals(STONE, entity(glass).source);
        // A material stair put in under the glass: the glass above takes its material and paint.
        LEVEL.removeBlock(under, false);
        p.setItemInHand(MAIN_HAND, stack(item("material_stairs"), 1, tag("source", OAK, "paint", 4, "orient", 5)));
        // Clicks the east face of the block west of under, so the stair lands exactly at under.
        p.gameMode.useItemOn(MAIN_HAND, hit(under.offset(-1, 0, 0), EAST));
        assertEquals(List.of(OAK, 4, 5), List.of(entity(under).source, entity(under).paint, entity(under).orient));
        // Putting the stair in changes the glass above, which now shows oak with paint 4.
        assertEquals(List.of(OAK, 4), List.of(entity(glass).source, entity(glass).paint));
        p.setItemInHand(MAIN_HAND, new ItemStack(RangesMisc.CUSTOM_DOOR.get()));
        p.gameMode.useItemOn(MAIN_HAND, hit(door.below(), UP));
        // Reads the block entity one above the spot clicked onto, and expects it to have copied
        // stone as well.
        assertEquals(STONE, entity(door.above()).source);
        p.gameMode.destroyBlock(glass);
        // The dropped glass item keeps the material it had copied.
        assertEquals(OAK, data(drop(glass)).getString("source"));
        p.gameMode.destroyBlock(under);
        ItemStack stairs = drop(under);
        assertTrue(stairs.is(item("material_stairs")));
        // Orientation 5 and paint 4 both survive breaking the block and picking it up.
        assertEquals(List.of(5, 4), List.of(data(stairs).getInt("orient"), data(stairs).getInt("paint")));
    }

    @Test
    void materialItemsAreNamedAfterTheirMaterialAndShape() {
        // With no material the name is built from the shape alone. With a source and a
        // frame_material it becomes the material name followed by the shape name.
        assertEquals("Empty Frame - Ramp", stack(RangesMisc.FRAME_ITEM.get(), 1, tag("shape", RAMP)).getHoverName().getString());
        assertEquals("Stone Ramp", stack(RangesMisc.FRAME_ITEM.get(), 1, tag("shape", RAMP, "source", STONE, "frame_material", new CompoundTag())).getHoverName().getString());
        assertEquals("Stone stairs", stack(item("material_stairs"), 1, tag("source", STONE)).getHoverName().getString());
    }

    @Test
    void rightClickWithAShapedBlockPlacesAFrameOfItUsingOne() {
        BlockPos o = area(), at = o.offset(2, 0, 0);
        ServerPlayer p = fresh(PLAYER, o);
        // A vanilla stone stack with only a "shape" tag is enough to place a frame.
        p.setItemInHand(MAIN_HAND, stack(Items.STONE, 3, tag("shape", RAMP)));
        p.gameMode.useItemOn(MAIN_HAND, hit(at.below(), UP));
        assertSame(RangesMisc.UNIVERSAL_FRAME.get(), LEVEL.getBlockState(at).getBlock());
        // Slot 0 of frameMaterial holds the stone that was used.
        assertEquals(List.of(RAMP, STONE, true), List.of(entity(at).shapeId, entity(at).source, entity(at).frameMaterial.getItem(0).is(Items.STONE)));
        // The stack goes from 3 to 2, so one stone was used.
        assertEquals(2, p.getMainHandItem().getCount());
        // Glyphs only go on side faces, facing out of them.
        p.setItemInHand(MAIN_HAND, stack(Items.STONE, 3, tag("shape", FrameShapes.find("Letters", "").get(0))));
        p.gameMode.useItemOn(MAIN_HAND, hit(o.offset(4, -1, 0), UP));
        // Clicking the top face of the floor places nothing, because glyphs refuse top faces.
        assertTrue(LEVEL.getBlockState(o.offset(4, 0, 0)).isAir());
        p.gameMode.useItemOn(MAIN_HAND, hit(at, EAST));
        // Clicking the ramp's east face mounts the glyph on it, with the orientation given by
        // mountOrientation(EAST, EAST).
        assertEquals(FrameShapes.mountOrientation(EAST, EAST), entity(at.offset(1, 0, 0)).orient);
        // Still 2: the refused top placement used nothing, and the side placement used one of the
        // 3.
        assertEquals(2, p.getMainHandItem().getCount());
    }

    @Test
    void keyBOpensTheWorkshopWhereAPickSetsTheHeldShape() throws Exception {
        Path prefs = HOST.gameDir.resolve("config/rangesmisc-frame-browser.txt");
        // Deleting the prefs file makes favourites and recents start empty.
        Files.deleteIfExists(prefs);
        ServerPlayer p = fresh(PLAYER, area());
        p.setItemInHand(MAIN_HAND, new ItemStack(Items.STONE, 5));
        HOST.tick();
        key(GLFW.GLFW_KEY_B);
        // Three ticks give the server time to open the menu and the client time to show the
        // screen.
        HOST.tick(3);
        assertInstanceOf(FrameMenu.class, p.containerMenu);
        FrameEditorScreen screen = assertInstanceOf(FrameEditorScreen.class, HOST.minecraft.screen);
        click(widget("Roofs"));
        // The Roofs category shows 16 gallery cells.
        assertEquals(16, cells().size());
        click(widget("All Shapes"));
        // Focuses the search box so that the typed characters go into it.
        click(screen.children().stream().filter(w -> w instanceof EditBox).findFirst().orElseThrow());
        for (char c : "ramp".toCharArray()) screen.charTyped(c, 0);
        // The first cell is the best-ranked match, which is the ramp itself (see the find test
        // below).
        click(cells().get(0));
        click(widget("Add Favorite"));
        HOST.tick(3);
        assertEquals(List.of(RAMP, 0), List.of(data(p.getMainHandItem()).getInt("shape"), data(p.getMainHandItem()).getInt("orient")));
        assertEquals("Selected Ramp; each placement uses one Stone.", lastMessage(p));
        // The prefs file holds one line per list, as "name:" followed by the ids.
        assertEquals("favorites:" + RAMP + "\nrecents:" + RAMP + "\n", Files.readString(prefs));
        screen.onClose();
        // A new workshop reads the favourites back.
        FrameInteraction.open(p);
        click(widget("★ Favorites"));
        assertEquals(1, cells().size());
        // The favourite button's label reflects that the shown shape is already a favourite.
        assertNotNull(widget("★ Favorited"));
        fresh(p, area());
    }

    @Test
    void sneakUsingTheFrameItemOpensItsWorkshop() {
        ServerPlayer p = fresh(PLAYER, area());
        p.setItemInHand(MAIN_HAND, new ItemStack(RangesMisc.FRAME_ITEM.get()));
        // Sneaking is on only for this one use call.
        p.setShiftKeyDown(true);
        p.gameMode.useItem(MAIN_HAND);
        p.setShiftKeyDown(false);
        HOST.tick(3);
        assertInstanceOf(FrameEditorScreen.class, HOST.minecraft.screen);
        click(widget("Basic"));
        // The icons and the large preview are built on oak planks, not on the frame block itself.
        List<String> sources = HOST.minecraft.render(0, 0, 0).items.stream().map(it -> data(it.stack()))
                .filter(t -> t.contains("source")).map(t -> t.getString("source")).toList();
        assertEquals(Set.of("minecraft:oak_planks"), new HashSet<>(sources));
        // Picks the fourth cell of Basic, which renames the held frame item.
        click(cells().get(3));
        HOST.tick(3);
        assertEquals("Empty Frame - Wall Panel", p.getMainHandItem().getHoverName().getString());
        fresh(p, area());
    }

    @Test
    void leftClickTurnsTheHeldShapeByTheModeKeyRCycles() throws Exception {
        ServerPlayer p = fresh(PLAYER, area());
        p.setItemInHand(MAIN_HAND, stack(Items.STONE, 5, tag("shape", RAMP)));
        // A pitch of 60 looks down, so the client's hit result is a floor block.
        p.setXRot(60);
        List<Player.Message> said = HOST.minecraft.player.messages;
        said.clear();
        HOST.tick(2);
        BlockPos looked = ((BlockHitResult) HOST.minecraft.hitResult).getBlockPos();
        // Presses R up to three times, until the latest message ends in "Simple 4-way", whatever
        // mode was active before.
        for (int i = 0; i < 3 && (said.isEmpty() || !said.get(said.size() - 1).text().getString().endsWith("Simple 4-way")); i++) {
            key(GLFW.GLFW_KEY_R);
            HOST.tick();
        }
        // The expected orientation after one simple turn from 0 about UP.
        int simple = next(0, SIMPLE, UP);
        // The first attack is checked in simple mode. R then switches mode, and the second attack
        // must give the advanced step from the simple result.
        for (int turn : new int[] {simple, next(simple, ADVANCED, UP)}) {
            Thread.sleep(140);
            HOST.minecraft.startAttack();
            HOST.tick(3);
            assertEquals(turn, data(p.getMainHandItem()).getInt("orient"));
            key(GLFW.GLFW_KEY_R);
            HOST.tick();
        }
        // The last message comes from the final R press, so the turn report is the second to last:
        // advanced index simple + 2 out of 24.
        assertEquals("Frame: Advanced 24-way " + (simple + 2) + "/24", said.get(said.size() - 2).text().getString());
        // The attack turned the shape rather than breaking the block that was looked at.
        assertFalse(LEVEL.getBlockState(looked).isAir());
    }

    @Test
    void theGhostIsDrawnAtTheTarget() {
        BlockPos o = area();
        ServerPlayer p = fresh(PLAYER, o);
        p.setItemInHand(MAIN_HAND, stack(Items.STONE, 5, tag("shape", RAMP)));
        // A pitch of 90 looks straight down at the block under the player.
        p.setXRot(90);
        HOST.tick(2);
        HOST.minecraft.render(0, 0, 0);
        Vec3 c = p.getEyePosition();
        // Ghost vertices are picked out by their alpha byte, 106.
        List<Vertex> ghost = vertices(RenderSystem.DRAWS).stream().filter(v -> v.color >>> 24 == 106).toList();
        // 20 vertices, the same count the ramp's block renderer draws.
        assertEquals(20, ghost.size());
        for (Vertex v : ghost) {
            assertEquals(LightTexture.FULL_BRIGHT, v.light);
            // World vertices are drawn relative to the camera, so the block's box is shifted by
            // minus the eye position before the containment check.
            assertTrue(new AABB(o).move(-c.x, -c.y, -c.z).inflate(1e-4).contains(new Vec3(v.x, v.y, v.z)), v.toString());
        }
        // Also expects a "lines" draw with 24 vertices, which would be 12 edges of two points
        // each.
        assertTrue(RenderSystem.DRAWS.stream().anyMatch(d -> d.type().name().equals("lines") && d.vertices().size() == 24));
    }

    @Test
    void materialBlocksAndFrameItemsDrawThroughTheirRenderers() {
        BlockPos o = area();
        LEVEL.setBlock(o, RangesMisc.UNIVERSAL_FRAME.get().defaultBlockState(), 3);
        entity(o).shapeId = RAMP;
        entity(o).frameMaterial.setItem(0, new ItemStack(Items.STONE));
        // Paints only the UP face with colour 4.
        FrameFacePaint.apply(entity(o).paintFaces, UP, 4);
        List<Vertex> ramp = vertices(draw(entity(o), null));
        assertEquals(20, ramp.size());
        for (Vertex v : ramp) {
            assertTrue(new AABB(0, 0, 0, 1, 1, 1).inflate(1e-4).contains(new Vec3(v.x, v.y, v.z)));
            // Only vertices with an upward normal (ny == 1) take the paint; all others stay opaque
            // white.
            assertEquals(v.ny == 1 ? YELLOW : 0xFFFFFFFF, v.color);
        }
        LEVEL.setBlock(o, RangesMisc.SHAPES.get("stairs").get().defaultBlockState(), 3);
        entity(o).paint = 4;
        // A whole-block paint on the stairs gives 48 yellow vertices.
        assertEquals(48, vertices(draw(entity(o), null)).stream().filter(v -> v.color == YELLOW).count());
        // One-way glass: the facing side shows the material, opaque; the others glass at alpha A0.
        LEVEL.setBlock(o, RangesMisc.ONE_WAY_GLASS.get().defaultBlockState().setValue(BlockStateProperties.HORIZONTAL_FACING, EAST), 3);
        List<RenderSystem.Draw> glass = draw(entity(o), null);
        // The glass is drawn as a single translucent draw of 24 vertices, six faces of four.
        assertEquals(List.of("translucent", 24), List.of(glass.get(0).type().name(), vertices(glass).size()));
        // Only the east face (nx == 1), which is the block's facing, is opaque; every other face
        // has alpha 0xA0.
        assertTrue(vertices(glass).stream().allMatch(v -> v.color >>> 24 == (v.nx == 1 ? 0xFF : 0xA0)));
        LEVEL.removeBlock(o, false);
        // A frame item with a material draws its paint.
        ItemStack slab = stack(RangesMisc.FRAME_ITEM.get(), 1, tag("shape", 1, "source", STONE, "frame_material", new CompoundTag(), "paint", 4));
        // A slab frame item (shape 1) painted with 4 draws nothing but yellow.
        assertEquals(List.of(YELLOW), vertices(draw(null, slab)).stream().map(v -> v.color).distinct().toList());
    }

    @Test
    void aBlueprintAndABlockCraftTheMaterialShape() {
        // A 2 by 1 grid with the stairs blueprint on the left and stone on the right.
        CraftingInput grid = CraftingInput.of(2, 1, List.of(new ItemStack(RangesMisc.BLUEPRINTS.get("stairs").get()), new ItemStack(Items.STONE)));
        ItemStack out = HOST.server.getRecipeManager().getRecipeFor(grid, LEVEL).orElseThrow().assemble(grid, LEVEL.registryAccess());
        assertTrue(out.is(item("material_stairs")));
        assertEquals(List.of(STONE, "Stone stairs"), List.of(data(out).getString("source"), out.getHoverName().getString()));
    }

    @Test
    void theRotationWandTurnsConvertsOrRefuses() {
        BlockPos o = area(), stair = o.offset(-2, 0, -2), log = stair.offset(1, 0, 0), stone = stair.offset(2, 0, 0);
        ServerPlayer p = fresh(PLAYER, o);
        LEVEL.setBlock(stair, Blocks.OAK_STAIRS.defaultBlockState(), 3);
        LEVEL.setBlock(log, Blocks.OAK_LOG.defaultBlockState(), 3);
        LEVEL.setBlock(stone, Blocks.STONE.defaultBlockState(), 3);
        p.setItemInHand(MAIN_HAND, new ItemStack(RangesMisc.ROTATION_WAND.get()));
        // The first use converts vanilla oak stairs into the mod's stairs block, with source oak
        // and orientation 1.
        p.gameMode.useItemOn(MAIN_HAND, hit(stair, UP));
        assertSame(RangesMisc.SHAPES.get("stairs").get(), LEVEL.getBlockState(stair).getBlock());
        assertEquals(List.of(OAK, 1), List.of(entity(stair).source, entity(stair).orient));
        // A tick separates each use from the next.
        HOST.tick();
        p.gameMode.useItemOn(MAIN_HAND, hit(stair, UP));
        // A second use on the same stair reports the new orientation out of 24.
        assertEquals("Orientation 3/24", lastMessage(p));
        HOST.tick();
        p.gameMode.useItemOn(MAIN_HAND, hit(log, NORTH));
        // Using the wand on a log's north face sets its axis to X.
        assertEquals(Axis.X, LEVEL.getBlockState(log).getValue(BlockStateProperties.AXIS));
        HOST.tick();
        p.gameMode.useItemOn(MAIN_HAND, hit(stone, NORTH));
        // Plain stone is refused, and the message names its id.
        assertEquals("This block can't be rotated: minecraft:stone", lastMessage(p));
        // A frame owned by someone else turns only while its public edit is on.
        LEVEL.removeBlock(stone, false);
        p.setItemInHand(MAIN_HAND, stack(Items.STONE, 1, tag("shape", RAMP)));
        p.gameMode.useItemOn(MAIN_HAND, hit(stone.below(), UP));
        // A random owner, which is not the player.
        entity(stone).frameOwner = UUID.randomUUID();
        int orient = entity(stone).orient;
        p.setItemInHand(MAIN_HAND, new ItemStack(RangesMisc.ROTATION_WAND.get()));
        HOST.tick();
        p.gameMode.useItemOn(MAIN_HAND, hit(stone, UP));
        // The wand is refused and the orientation is unchanged.
        assertEquals(List.of("This construction frame is protected by its owner.", orient), List.of(lastMessage(p), entity(stone).orient));
        entity(stone).framePublicEdit = true;
        HOST.tick();
        p.gameMode.useItemOn(MAIN_HAND, hit(stone, UP));
        // Once public edit is on, the same use turns the frame.
        assertNotEquals(orient, entity(stone).orient);
    }

    @Test
    void shapedItemsPreviewAsTheirShapeAndWorkstationsKeepNeighbourFaces() throws Exception {
        // ShapedBlockItemRenderMixin draws this preview in the item's place.
        ItemStack preview = ShapedItemPreview.create(stack(Items.STONE, 7, tag("shape", RAMP)));
        // The preview is a frame item with the same count and source, and it draws the ramp's 20
        // vertices.
        assertEquals(List.of(true, 7, STONE, 20), List.of(preview.is(RangesMisc.FRAME_ITEM.get()), preview.getCount(), data(preview).getString("source"),
                vertices(draw(null, preview)).size()));
        // Stone without a shape tag gives an empty preview.
        assertTrue(ShapedItemPreview.create(new ItemStack(Items.STONE)).isEmpty());
        // WorkstationFaceMixin's handler keeps a face beside a cauldron; beside stone vanilla culling decides.
        BlockPos o = area();
        // Takes the mixin's first declared method as the handler and calls it statically (null
        // target) with a cancellable callback.
        var handler = WorkstationFaceMixin.class.getDeclaredMethods()[0];
        handler.setAccessible(true);
        BlockState self = Blocks.STONE.defaultBlockState();
        List<Boolean> shown = new ArrayList<>();
        for (Block above : List.of(Blocks.CAULDRON, Blocks.STONE)) {
            LEVEL.setBlock(o, above.defaultBlockState(), 3);
            CallbackInfoReturnable<Boolean> cir = new CallbackInfoReturnable<>("shouldRenderFace", true);
            handler.invoke(null, self, HOST.minecraft.level, o.below(), UP, o, cir);
            // A cancelled callback carries the handler's answer; otherwise the result falls back
            // to the vanilla shouldRenderFace.
            shown.add(cir.isCancelled() ? cir.getReturnValue() : Block.shouldRenderFace(self, HOST.minecraft.level, o.below(), UP, o));
        }
        // The face is kept beside the cauldron and culled beside stone.
        assertEquals(List.of(true, false), shown);
    }

    // --- the rules the jobs rest on ---

    @Test
    void findRanksExactThenPrefixThenSubstringThenAliases() {
        List<Integer> ramps = FrameShapes.find("All", "Ramp");
        assertEquals(RAMP, ramps.get(0));
        // Ranks each result: exact name 0, prefix 1, substring 2, and anything else, found only by
        // alias, 3.
        int[] ranks = ramps.stream().mapToInt(id -> {
            String n = FrameShapes.name(id).toLowerCase();
            return n.equals("ramp") ? 0 : n.startsWith("ramp") ? 1 : n.contains("ramp") ? 2 : 3;
        }).toArray();
        // The ranks equal their sorted copy, so they never decrease down the list.
        assertArrayEquals(Arrays.stream(ranks).sorted().toArray(), ranks);
        assertEquals(3, ranks[ranks.length - 1], "alias-only matches come last");
        // Matching ignores case and accepts a hyphenated query.
        assertEquals(FrameShapes.HALF_RAMP, FrameShapes.find("Basic", "half-RAMP").get(0));
        List<Integer> letters = FrameShapes.find("Letters", "");
        assertEquals(26, letters.size());
        // With an empty query the 26 letters come back in ascending id order.
        assertEquals(letters.stream().sorted().toList(), letters);
        // One word with no match ("zzz") empties the whole result.
        assertTrue(FrameShapes.find("All", "ramp zzz").isEmpty());
    }

    @Test
    void nextOrientationFollowsEachMode() {
        int o = next(0, SIMPLE, UP);
        assertNotEquals(0, o);
        // Three more simple turns after the first bring the orientation back to 0, here with NORTH
        // passed as the face.
        for (int i = 0; i < 3; i++) o = next(o, SIMPLE, NORTH);
        assertEquals(0, o, "four simple turns come round");
        int[] flipX = axisRot(Axis.X, true);
        // Flipping about X twice gives a half turn, and one simple step from that also lands on 0.
        assertEquals(0, next(indexOf(mul(flipX, flipX)), SIMPLE, UP));
        assertEquals(0, next(23, ADVANCED, UP));
        // Advanced wraps both ways: 23 goes to 0, and -19 is taken as 5 (-19 + 24), so the next is
        // 6.
        assertEquals(6, next(-19, ADVANCED, UP));
        // On-face: a new face remounts the shape's front (-Z) on it; the same face spins it there.
        int mounted = next(0, ON_FACE, EAST);
        // Mounting on EAST sends the shape's NORTH (-Z) front to EAST.
        assertEquals(EAST, FrameFacePaint.rotatedFace(NORTH, mounted));
        Set<Integer> spins = new HashSet<>();
        // Four spins on the same face give four different orientations and come back round to the
        // mounted one.
        for (int i = 0, s = mounted; i < 4; i++) spins.add(s = next(s, ON_FACE, EAST));
        assertEquals(4, spins.size());
        assertTrue(spins.contains(mounted));
    }

    @Test
    void theOrientationTableHoldsTheCubesTwentyFourTurnsInTheGamesDirectionOrder() {
        assertEquals(List.of(DOWN, UP, NORTH, SOUTH, WEST, EAST), List.of(Direction.values()));
        // The nearest direction is the one with the largest matching component: y = 0.9 gives UP.
        assertEquals(UP, getNearest(0.2f, 0.9f, -0.3f));
        int[] identity = ROT[0];
        // Matrices are 3 by 3 in row-major order.
        assertArrayEquals(new int[] {1, 0, 0, 0, 1, 0, 0, 0, 1}, identity);
        Set<String> seen = new HashSet<>();
        for (int i = 0; i < 24; i++) {
            int[] m = ROT[i];
            assertTrue(seen.add(Arrays.toString(m)));
            assertEquals(i, indexOf(m));
            // Each matrix times its transpose is the identity, so every entry is a pure rotation.
            assertArrayEquals(identity, mul(m, new int[] {m[0], m[3], m[6], m[1], m[4], m[7], m[2], m[5], m[8]}));
            // Upright orientations first, then upside-down ones, then the sides.
            assertEquals(i < 4 ? 1 : i < 8 ? -1 : 0, m[4]);
        }
        // Stepping backward from 0 wraps to 23.
        assertEquals(23, step(0, true));
        // A lower half slab (16, 8, 16 in pixels) flipped about X becomes a half block that ends
        // at z = 0.5.
        assertEquals(new AABB(0, 0, 0, 1, 1, .5), rotateShape(Block.box(0, 0, 0, 16, 8, 16), indexOf(axisRot(Axis.X, true))).bounds());
    }

    @Test
    void onlyFullBlockItemsButTheFrameAreMaterials() {
        assertTrue(FrameMenu.validMaterial(new ItemStack(Items.STONE)));
        // The frame item, material stairs, the wand and air are all rejected as materials.
        for (Item no : List.of(RangesMisc.FRAME_ITEM.get(), item("material_stairs"), RangesMisc.ROTATION_WAND.get(), Items.AIR))
            assertFalse(FrameMenu.validMaterial(new ItemStack(no)), no.toString());
    }

    @Test
    void blueprintsMatchExactlyOneBlueprintAndOneUsableBlock() {
        ItemStack blueprint = new ItemStack(RangesMisc.BLUEPRINTS.get("slab").get()), stone = new ItemStack(Items.STONE);
        BlueprintCrafting recipe = new BlueprintCrafting(CraftingBookCategory.MISC);
        // Rejected grids: a blueprint alone, two blueprints, two blocks, a flower and the wand.
        for (List<ItemStack> no : List.of(List.of(blueprint), List.of(blueprint, blueprint, stone), List.of(blueprint, stone, new ItemStack(Items.OAK_PLANKS)),
                List.of(blueprint, new ItemStack(RangesMisc.FLOWERS.get("red").get())), List.of(blueprint, new ItemStack(RangesMisc.ROTATION_WAND.get()))))
            assertFalse(recipe.matches(CraftingInput.of(no.size(), 1, no), LEVEL), no.toString());
        // A material shape used as the block passes on its own material and paint.
        CraftingInput grid = CraftingInput.of(3, 1, List.of(ItemStack.EMPTY, stack(item("material_stairs"), 1, tag("source", OAK, "paint", 9)), blueprint));
        CompoundTag out = data(recipe.assemble(grid, LEVEL.registryAccess()));
        // The result keeps the material stair's oak source and its paint 9.
        assertEquals(List.of(OAK, 9), List.of(out.getString("source"), out.getInt("paint")));
    }
}
