/*
 * Tests the display storage blocks by driving a game host, acting either as the server player or
 * as the client, then checking block states, block entity contents, menus and what a rendered
 * frame holds. The helpers place or clear blocks, aim and press a button as the client, click
 * screen slots where they are drawn, and collect item entities as drops. Every position is an
 * offset from one origin, and each test clears its own spot first so blocks and drops left by
 * another test don't change its counts.
 */
package com.zalletec.rangesmisc;

import static com.zalletec.rangesmisc.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** Display shelves, racks, stand and plate (jobs D1-D5) in test area 7. */
class DisplayStorageTest {
    static final BlockPos O = area(7);
    /**
     * Eight wooden kinds in the order d1 walks them, four woods each through i / 4; the plate is
     * left out because it is placed without a wood.
     */
    static final List<Block> WOODEN = List.of(RangesMisc.DISPLAY_SHELF.get(), RangesMisc.DISPLAY_BOOKSHELF.get(), RangesMisc.POTION_SHELF.get(),
            RangesMisc.ITEM_DISPLAY.get(), RangesMisc.ITEM_STAND.get(), RangesMisc.WEAPON_RACK.get(), RangesMisc.TOOL_RACK.get(), RangesMisc.ITEM_RACK.get());

    // --- the player's side ---

    /** The server's use of the held item on the top of the block at pos. */
    static void useOn(ServerPlayer p, BlockPos pos) {
        // The hit is at the centre of the top face, so a held block item is placed in the block
        // above pos while a block at pos is used. The tick lets the host process the use before
        // callers assert.
        p.gameMode.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false));
        HOST.tick();
    }

    /** The client looks at a point and presses the use or attack button. */
    static void clientClick(ServerPlayer p, Vec3 at, boolean use) {
        // Yaw and pitch come from the eye-to-target vector: due south (d = 0, 0, 1) gives yaw
        // atan2(0, 1) = 0, due east (1, 0, 0) gives -90, and a target above the eye gives a
        // negative pitch. One tick sits between turning and pressing and one follows the press.
        Vec3 d = at.subtract(p.getEyePosition());
        p.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        p.setXRot((float) -Math.toDegrees(Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
        HOST.tick();
        if (use) HOST.minecraft.startUseItem();
        else HOST.minecraft.startAttack();
        HOST.tick();
    }

    /** A mouse click on menu slot i of the open display screen, whose panel is imageHeight tall. */
    static void clickSlot(int i, int button, int imageHeight) {
        var screen = (DisplayStorageClient.Screen) HOST.minecraft.screen;
        var slot = screen.getMenu().getSlot(i);
        // The panel is 176 wide and centred, slot positions are relative to its corner, and +8
        // aims at the middle of a 16 pixel slot: on a 320 wide screen, slot x 8 is clicked at 72 +
        // 8 + 8 = 88.
        screen.mouseClicked((screen.width - 176) / 2 + slot.x + 8, (screen.height - imageHeight) / 2 + slot.y + 8, button);
        HOST.flush();
    }

    static void put(BlockPos pos, Block block, Direction facing) {
        // Sets the block directly with a chosen FACING rather than placing it; flag 3 updates
        // neighbours and sends the change to clients.
        HOST.server.overworld().setBlock(pos, block.defaultBlockState().setValue(HorizontalDirectionalBlock.FACING, facing), 3);
    }

    /**
     * Yields null when no block entity stands at pos; a block entity of another type fails the
     * cast.
     */
    static DisplayStorage.Entity display(BlockPos pos) { return (DisplayStorage.Entity) HOST.server.overworld().getBlockEntity(pos); }

    /** The item entities around pos, taken out of the world. */
    static List<ItemStack> take(BlockPos pos) {
        // The box reaches 1.5 blocks past the block on every side, a 4 by 4 by 4 region, so
        // slightly scattered drops are found; discarding them keeps them out of later counts.
        List<ItemEntity> items = HOST.server.overworld().getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1.5));
        items.forEach(ItemEntity::discard);
        return items.stream().map(ItemEntity::getItem).toList();
    }

    static void clear(BlockPos pos) {
        // Collecting after the block is gone leaves no item entities at the spot before a test
        // starts counting drops.
        HOST.server.overworld().setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
        take(pos);
    }

    // --- one test per job ---

    @Test
    void d1EachWoodItemPlacesItsWood() {
        ServerPlayer p = fresh(PLAYER, O);
        // Yaw 90 looks west, so each placed block must face east, back toward the player.
        p.setYRot(90);
        for (int i = 0; i < 33; i++) {
            // Eleven spots per row, rows two blocks apart: i = 12 lands at x -7, z -6.
            BlockPos at = O.offset(-8 + i % 11, 0, -8 + i / 11 * 2);
            clear(at);
            // 32 is eight kinds times four woods, then the plate; i = 5 is the second kind in the
            // second wood. The wood check is skipped for the plate, and the empty hand shows the
            // held item was used up.
            Block block = i < 32 ? WOODEN.get(i / 4) : RangesMisc.PLATE.get();
            DisplayStorage.Wood wood = DisplayStorage.Wood.values()[i % 4];
            p.setItemInHand(InteractionHand.MAIN_HAND, i < 32 ? DisplayStorage.stackFor(block, wood) : new ItemStack(RangesMisc.PLATE_ITEM.get()));
            useOn(p, at.below());
            var state = p.level().getBlockState(at);
            assertSame(block, state.getBlock(), at.toString());
            assertEquals(Direction.EAST, state.getValue(HorizontalDirectionalBlock.FACING));
            if (i < 32) assertEquals(wood, state.getValue(DisplayStorage.WOOD));
            assertTrue(p.getMainHandItem().isEmpty());
        }
    }

    @Test
    void d2OpeningShowsTheMenuAndItemsGoInAndOut() {
        BlockPos at = O.offset(0, 0, -3);
        // The player stands three blocks south of the shelf, which faces them; the click point is
        // the centre of the shelf's south face.
        ServerPlayer p = fresh(PLAYER, at.offset(0, 0, 3));
        clear(at);
        put(at, RangesMisc.DISPLAY_SHELF.get(), Direction.SOUTH);
        p.getInventory().setItem(0, new ItemStack(Items.BLAZE_POWDER, 5));
        clientClick(p, new Vec3(at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 1), true);
        var screen = assertInstanceOf(DisplayStorageClient.Screen.class, HOST.minecraft.screen);
        assertEquals("Display Shelf", screen.getTitle().getString());
        assertEquals(4, screen.getMenu().displaySlots());

        // Menu slots are the display's first, then 27 main inventory, then 9 hotbar, so 4 + 27 is
        // hotbar slot 0 holding the powder; 184 is the shelf's panel height.
        clickSlot(4 + 27, 0, 184);
        clickSlot(0, 0, 184);
        assertEquals(5, display(at).getItem(0).getCount());
        assertTrue(p.getInventory().getItem(0).isEmpty());
        // A shelf draws its items unturned, so a right click takes half as in any menu.
        clickSlot(0, 1, 184);
        // From 5, the right click leaves 2 and carries 3, and the rotation stays 0.
        assertEquals(List.of(2, 3, 0), List.of(display(at).getItem(0).getCount(), p.containerMenu.getCarried().getCount(), display(at).rotation(0)));
        clickSlot(0, 0, 184);
        // With the 3 put back, the frame must draw the powder at the panel's left edge plus the
        // slot's x, inside the slot.
        var slot = screen.getMenu().getSlot(0);
        GuiGraphics gui = HOST.minecraft.render(0, 0, 0);
        assertTrue(gui.items.stream().anyMatch(it -> it.stack().is(Items.BLAZE_POWDER) && it.x() == (screen.width - 176) / 2 + slot.x));

        // Picks up all 5 and drops them in hotbar slot 3, menu slot 4 + 27 + 3.
        clickSlot(0, 0, 184);
        clickSlot(4 + 27 + 3, 0, 184);
        assertTrue(display(at).getItem(0).isEmpty());
        assertEquals(5, p.getInventory().getItem(3).getCount());
        // Escape closes the client screen; after a tick the server's open menu must be the
        // player's own inventory menu again.
        screen.keyPressed(GLFW.GLFW_KEY_ESCAPE, 0, 0);
        HOST.tick();
        assertSame(p.inventoryMenu, p.containerMenu);
    }

    @Test
    void d3ItemsAreDrawnTurnedByTheirRotation() {
        BlockPos at = O.offset(3, 0, -3);
        ServerPlayer p = fresh(PLAYER, at.offset(0, 0, 3));
        clear(at);
        put(at, RangesMisc.ITEM_STAND.get(), Direction.NORTH);
        p.getInventory().setItem(0, new ItemStack(Items.TIPPED_ARROW));
        clientClick(p, new Vec3(at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 1), true);
        // The stand has one slot, so 1 + 27 is hotbar slot 0 and its panel is 166 tall; the arrow
        // goes in, then two right clicks with nothing carried turn it two steps.
        clickSlot(1 + 27, 0, 166);
        clickSlot(0, 0, 166);
        clickSlot(0, 1, 166);
        clickSlot(0, 1, 166);
        assertEquals(2, display(at).rotation(0));

        ItemRenderer items = HOST.minecraft.getItemRenderer();
        // Clearing the record first keeps draws from earlier frames out of the expected count of
        // one.
        items.drawn.clear();
        HOST.minecraft.render(0, 0, 0);
        var drawn = items.drawn.stream().filter(d -> d.stack().is(Items.TIPPED_ARROW)).toList();
        assertEquals(1, drawn.size());
        // Two 45 degree steps about the vertical: the item's x axis now points north (-z), at the stand's 0.48 scale.
        Vector3f x = drawn.get(0).pose().transformDirection(new Vector3f(1, 0, 0));
        assertEquals(0, x.x, 1e-4);
        assertEquals(-0.48, x.z, 1e-4);
    }

    @Test
    void d4BreakingDropsTheBlockInItsWoodAndTheContents() {
        BlockPos at = O.offset(-3, 0, -3);
        ServerPlayer p = fresh(PLAYER, at.offset(0, 0, 3));
        clear(at);
        // Placing from a birch stack lets the test check that the wood comes back on the dropped
        // item.
        p.setItemInHand(InteractionHand.MAIN_HAND, DisplayStorage.stackFor(RangesMisc.WEAPON_RACK.get(), DisplayStorage.Wood.BIRCH));
        useOn(p, at.below());
        p.getInventory().setItem(1, new ItemStack(Items.ARROW, 7));
        useOn(p, at);
        // The rack has three slots, so 3 + 27 + 1 is hotbar slot 1 with the 7 arrows; the
        // shift-click moves them in.
        p.containerMenu.clicked(3 + 27 + 1, 0, ClickType.QUICK_MOVE, p);
        p.closeContainer();
        // Attacking the rack's south face must leave air, and the drops must be exactly the 7
        // arrows and a birch weapon rack item.
        clientClick(p, new Vec3(at.getX() + 0.5, at.getY() + 0.5, at.getZ() + 1), false);
        assertTrue(p.level().getBlockState(at).isAir());
        List<ItemStack> drops = take(at);
        assertEquals(2, drops.size());
        assertTrue(drops.stream().anyMatch(s -> s.is(Items.ARROW) && s.getCount() == 7));
        assertTrue(drops.stream().anyMatch(s -> ItemStack.matches(s, DisplayStorage.stackFor(RangesMisc.WEAPON_RACK.get(), DisplayStorage.Wood.BIRCH))));
    }

    @Test
    void d5ADisplayedFishShowsItsSize() {
        BlockPos at = O.offset(6, 0, -3);
        ServerPlayer p = fresh(PLAYER, at.offset(0, 0, 3));
        clear(at);
        put(at, RangesMisc.PLATE.get(), Direction.SOUTH);
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FISHING_ROD));
        // The test expects the two rod uses to leave a fish item entity nearby and a catch
        // message.
        p.gameMode.useItem(InteractionHand.MAIN_HAND);
        p.gameMode.useItem(InteractionHand.MAIN_HAND);
        String caught = lastMessage(p);
        // The fish is told apart from other item entities by having fishing stats.
        ItemEntity fish = p.level().getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(8), e -> FishingSystem.stats(e.getItem()) != null).get(0);
        fish.discard();
        // The copy is taken before the stack goes into the inventory, because shift-clicking it
        // into the plate can empty that same stack object.
        ItemStack caughtFish = fish.getItem().copy();
        p.getInventory().setItem(1, fish.getItem());
        useOn(p, at);
        // The plate has three slots, so 3 + 27 + 1 is hotbar slot 1; ItemStack.matches then
        // requires the shown fish to keep its components, stats included.
        p.containerMenu.clicked(3 + 27 + 1, 0, ClickType.QUICK_MOVE, p);
        p.closeContainer();
        assertTrue(ItemStack.matches(caughtFish, display(at).getItem(0)));

        // Using the plate again must put the fish's size on the action bar, equal to the catch
        // message without its leading "Caught ", and must still open the menu.
        useOn(p, at);
        assertTrue(p.messages.get(p.messages.size() - 1).actionBar());
        assertEquals(caught.replaceFirst("^Caught ", ""), lastMessage(p));
        assertInstanceOf(DisplayStorage.Menu.class, p.containerMenu);
    }

    // --- the rules the jobs rest on ---

    /** Per kind: slots, columns and panel height; each slot of the client's menu sits on a slot square the screen draws, inside its panel. */
    @Test
    void eachKindLaysOutItsSlotsOnItsScreen() {
        // Each row holds the block supplier, display slots, columns and panel height. Height grows
        // by 18 per display row past one: the shelf's 4 slots in 2 columns make two rows, 166 + 18
        // = 184; 12 slots in 4 columns make three, 202.
        Object[][] kinds = {{RangesMisc.DISPLAY_SHELF, 4, 2, 184}, {RangesMisc.DISPLAY_BOOKSHELF, 12, 4, 202}, {RangesMisc.POTION_SHELF, 12, 4, 202},
                {RangesMisc.PLATE, 3, 3, 166}, {RangesMisc.ITEM_DISPLAY, 3, 3, 166}, {RangesMisc.ITEM_STAND, 1, 1, 166},
                {RangesMisc.WEAPON_RACK, 3, 3, 166}, {RangesMisc.TOOL_RACK, 4, 4, 166}, {RangesMisc.ITEM_RACK, 4, 4, 166}};
        BlockPos at = O.offset(-6, 0, 3);
        ServerPlayer p = fresh(PLAYER, at.offset(0, 0, 3));
        for (Object[] k : kinds) {
            clear(at);
            put(at, ((java.util.function.Supplier<? extends Block>) k[0]).get(), Direction.SOUTH);
            useOn(p, at);
            var screen = (DisplayStorageClient.Screen) HOST.minecraft.screen;
            DisplayStorage.Menu menu = screen.getMenu();
            String kind = menu.displayKind().name();
            assertEquals(k[1], menu.displaySlots(), kind);
            assertEquals(k[2], menu.displayColumns(), kind);
            // The 36 are the player's main inventory and hotbar, after the display slots.
            assertEquals((int) k[1] + 36, menu.slots.size(), kind);
            GuiGraphics gui = HOST.minecraft.render(0, 0, 0);
            int left = (screen.width - 176) / 2, top = (screen.height - (int) k[3]) / 2;
            // The title must be drawn 6 pixels below the panel's top.
            assertTrue(gui.texts.stream().anyMatch(t -> t.y() == top + 6 && t.text().equals(screen.getTitle().getString())), kind);
            // Every slot's top-left pixel, display and player slots alike, must carry the slot
            // square colour.
            for (var slot : menu.slots) assertEquals(0xff606975, gui.getPixel(left + slot.x, top + slot.y), kind + " slot " + slot.index);
            var last = menu.slots.get(menu.slots.size() - 1);
            // One slot height below the last hotbar slot the pixel must still be panel, so the
            // panel reaches past the bottom row.
            assertEquals(0xff343a43, gui.getPixel(left + last.x, top + last.y + 18), kind);
        }
    }

    /** Right click with nothing held turns a shown item a step, wrapping after eight; other right clicks don't turn; the update tag keeps the turns. */
    @Test
    void rightClickTurnsAShownItemAndWrapsAfterEightSteps() {
        BlockPos at = O.offset(-3, 0, 3);
        ServerPlayer p = fresh(PLAYER, at.offset(0, 0, 3));
        clear(at);
        put(at, RangesMisc.ITEM_DISPLAY.get(), Direction.SOUTH);
        p.getInventory().setItem(0, new ItemStack(Items.COAL, 4));
        useOn(p, at);
        AbstractContainerMenu menu = p.containerMenu;
        DisplayStorage.Entity display = display(at);
        // A right click on hotbar slot 0 (menu 3 + 27) picks up half of 4, so 2 are carried.
        menu.clicked(3 + 27, 1, ClickType.PICKUP, p);
        assertEquals(2, menu.getCarried().getCount());
        // A right click while carrying coal puts one into display slot 1 instead of turning it;
        // the left click returns the last coal to the hotbar.
        menu.clicked(1, 1, ClickType.PICKUP, p);
        menu.clicked(3 + 27, 0, ClickType.PICKUP, p);
        assertEquals(1, display.getItem(1).getCount());
        assertEquals(0, display.rotation(1));
        // Clicking the empty slot 0 with nothing carried turns nothing: its rotation stays 0.
        menu.clicked(0, 1, ClickType.PICKUP, p);
        // Nine steps wrap after eight, 9 mod 8 = 1; the item stays in its slot and nothing is
        // picked up.
        for (int i = 0; i < 9; i++) menu.clicked(1, 1, ClickType.PICKUP, p);
        assertEquals(0, display.rotation(0));
        assertEquals(1, display.rotation(1));
        assertEquals(1, display.getItem(1).getCount());
        assertTrue(menu.getCarried().isEmpty());

        // A fresh entity loaded from the update tag, as a client receives it, must hold the same
        // turn and stack.
        var copy = new DisplayStorage.Entity(at, display.getBlockState());
        copy.loadWithComponents(display.getUpdateTag(p.registryAccess()), p.registryAccess());
        assertEquals(1, copy.rotation(1));
        assertTrue(ItemStack.matches(display.getItem(1), copy.getItem(1)));
    }

    /** The wood survives place, break and place again; a wood item with no wood places oak; the plate drops itself by its loot table. */
    @Test
    void woodIsKeptThroughPlaceAndBreak() {
        BlockPos at = O.offset(0, 0, 3);
        ServerPlayer p = fresh(PLAYER, at.offset(0, 0, 3));
        clear(at);
        // Breaking the placed dark oak rack must drop one item named for its wood, and placing
        // that drop must give dark oak again.
        p.setItemInHand(InteractionHand.MAIN_HAND, DisplayStorage.stackFor(RangesMisc.TOOL_RACK.get(), DisplayStorage.Wood.DARK_OAK));
        useOn(p, at.below());
        p.gameMode.destroyBlock(at);
        List<ItemStack> drops = take(at);
        assertEquals(1, drops.size());
        assertEquals("Dark Oak Tool Rack", drops.get(0).getHoverName().getString());
        p.setItemInHand(InteractionHand.MAIN_HAND, drops.get(0));
        useOn(p, at.below());
        assertEquals(DisplayStorage.Wood.DARK_OAK, p.level().getBlockState(at).getValue(DisplayStorage.WOOD));

        clear(at);
        // An item stand item made without wood data must be named and placed as oak.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(RangesMisc.ITEM_STAND_ITEM.get()));
        assertEquals("Oak Item Stand", p.getMainHandItem().getHoverName().getString());
        useOn(p, at.below());
        assertEquals(DisplayStorage.Wood.OAK, p.level().getBlockState(at).getValue(DisplayStorage.WOOD));

        clear(at);
        // The plate has no wood, so its drop is only checked to be the plate item.
        p.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(RangesMisc.PLATE_ITEM.get()));
        useOn(p, at.below());
        p.gameMode.destroyBlock(at);
        drops = take(at);
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).is(RangesMisc.PLATE_ITEM.get()));
    }

    /** Shift-clicks: into the display a stack merges first, then takes the first empty slot; out of it the hotbar end fills first; a full display takes nothing. */
    @Test
    void quickMoveDirections() {
        BlockPos at = O.offset(3, 0, 3);
        ServerPlayer p = fresh(PLAYER, at.offset(0, 0, 3));
        clear(at);
        put(at, RangesMisc.DISPLAY_SHELF.get(), Direction.SOUTH);
        DisplayStorage.Entity display = display(at);
        // Display slot 0 starts with 5 coal, hotbar 0 with 10 coal, hotbar 1 with 3 arrows, and
        // inventory slot 9 (menu slot 4) with one cod.
        display.setItem(0, new ItemStack(Items.COAL, 5));
        p.getInventory().setItem(0, new ItemStack(Items.COAL, 10));
        p.getInventory().setItem(1, new ItemStack(Items.ARROW, 3));
        p.getInventory().setItem(9, new ItemStack(Items.COD));
        useOn(p, at);
        AbstractContainerMenu menu = p.containerMenu;
        // The coal merges into display slot 0 for 15, and the arrows take slot 1, the first empty
        // one.
        menu.clicked(4 + 27, 0, ClickType.QUICK_MOVE, p);
        menu.clicked(4 + 27 + 1, 0, ClickType.QUICK_MOVE, p);
        assertEquals(15, display.getItem(0).getCount());
        assertTrue(display.getItem(1).is(Items.ARROW));
        assertTrue(p.getInventory().getItem(0).isEmpty());

        // Shifting slot 0 out lands in hotbar slot 8, the end of the hotbar, though slot 0 is
        // empty again.
        menu.clicked(0, 0, ClickType.QUICK_MOVE, p);
        assertTrue(display.getItem(0).isEmpty());
        assertEquals(15, p.getInventory().getItem(8).getCount());

        // With slots 0 to 3 filled (arrows still in 1), shift-clicking the cod must leave it in
        // inventory slot 9.
        display.setItem(0, new ItemStack(Items.LEAD));
        display.setItem(2, new ItemStack(Items.SHEARS));
        display.setItem(3, new ItemStack(Items.BLAZE_POWDER));
        menu.clicked(4, 0, ClickType.QUICK_MOVE, p);
        assertTrue(p.getInventory().getItem(9).is(Items.COD));
    }
}
