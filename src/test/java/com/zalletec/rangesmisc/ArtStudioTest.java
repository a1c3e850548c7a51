/*
 * JUnit tests that drive the art studio through a live game host. They press widgets and the use
 * and attack buttons on the client, flush packets to the server and back, and then check
 * inventories, chat messages, blocks, recorded draws and screen pixels. The helpers share the
 * static HOST, MC and PLAYER. start() rebuilds the test area, faces the player upward and waits
 * out the save spacing, so each test begins from it. studio() opens the picker at a chosen size,
 * at() maps a canvas pixel to a screen point from the editor's layout, and painting() reads the
 * last saved painting. The tests after the rules marker send Network actions and pixel packets
 * directly to check the server-side rules: session size, expiry, save spacing, title cleaning,
 * pixel data checks and wall placement.
 */
package com.zalletec.rangesmisc;

import static com.zalletec.rangesmisc.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.mojang.blaze3d.systems.RenderSystem;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.neoforge.network.PacketDistributor;

/** Art studio jobs A1-A14 and the editor's colour picker, then the rules they rest on. */
class ArtStudioTest {
    /**
     * PEN is the colour the pencil starts with; a6 and a7 read it back from pixels painted before
     * any colour is chosen.
     */
    static final int PAPER = ArtworkPixels.PAPER, PEN = 0xFFFFBB63, RED = 0xFFFF0000;
    static final Minecraft MC = HOST.minecraft;

    /** Player at area 1 looking up, a stone wall at z 2 (x -2..2, y 0..2), no entities about, saves allowed again. */
    static BlockPos start() {
        BlockPos o = area(1);
        var level = HOST.server.overworld();
        // Clears x -3..3, y 0..3, z 1..2 to air, then puts stone where z is 2, y is below 3 and
        // x*x < 9, which is x -2..2. Flag 3 updates neighbours and sends the change to clients.
        for (int x = -3; x <= 3; x++) for (int y = 0; y < 4; y++) for (int z = 1; z <= 2; z++)
            level.setBlock(o.offset(x, y, z), (z == 2 && y < 3 && x * x < 9 ? Blocks.STONE : Blocks.AIR).defaultBlockState(), 3);
        // Removes items and paintings left by earlier tests within 8 blocks, so counts such as the
        // single drop in a12 start from zero.
        level.getEntitiesOfClass(Entity.class, new AABB(o).inflate(8), e -> !(e instanceof Player)).forEach(Entity::discard);
        fresh(PLAYER, o);
        // Pitch -90 looks straight up, so use() hits no block and acts in the air.
        look(0, -90);
        // Thirty ticks is the gap savesAreThirtyTicksApart requires between saves, so a save made
        // by the previous test cannot block this one.
        HOST.tick(30);
        return o;
    }

    static void look(float yRot, float xRot) {
        PLAYER.setYRot(yRot);
        PLAYER.setXRot(xRot);
        HOST.tick();
    }

    static void hold(ItemStack stack, boolean sneak) {
        PLAYER.setItemInHand(InteractionHand.MAIN_HAND, stack);
        PLAYER.setShiftKeyDown(sneak);
        HOST.tick();
    }

    /** The client's use button, and the trips to the server and back. */
    static void use() {
        MC.startUseItem();
        HOST.flush();
    }

    static AbstractWidget widget(String label) {
        // The first child whose label matches exactly; orElseThrow fails the test when no such
        // widget exists.
        return MC.screen.children().stream().filter(c -> c.getMessage().getString().equals(label)).findFirst().orElseThrow();
    }

    static void click(String label) {
        AbstractWidget w = widget(label);
        // Presses the left button one pixel inside the widget's top-left corner, then flushes any
        // packet the press sent.
        MC.screen.mouseClicked(w.getX() + 1, w.getY() + 1, 0);
        HOST.flush();
    }

    /** The studio picker, its size buttons, then one of its choices. */
    static void studio(int w, int h, String choice) {
        MC.setScreen(new ArtModeScreen());
        // Pressed w - 1 times, which takes a size that starts at one block up to w.
        for (int i = 1; i < w; i++) click("Width +");
        for (int i = 1; i < h; i++) click("Height +");
        click(choice);
    }

    static EditBox titleBox() { return (EditBox) MC.screen.children().stream().filter(c -> c instanceof EditBox).findFirst().orElseThrow(); }

    /** Screen point of canvas pixel (x, y): the title box spans the canvas, Pencil sits 3 below its top. */
    static double[] at(int widthBlocks, int x, int y) {
        // The title box is as wide as the canvas, so the scale is its width over the canvas pixel
        // width: 704 / 64 = 11 for two blocks. The point returned is the centre of the pixel's
        // cell.
        int scale = titleBox().getWidth() / ArtworkPixels.pixelWidth(widthBlocks), top = widget("Pencil").getY() - 3;
        return new double[]{titleBox().getX() + x * scale + scale / 2.0, top + y * scale + scale / 2.0};
    }

    static void paint(int widthBlocks, int x, int y, int button) {
        double[] p = at(widthBlocks, x, y);
        MC.screen.mouseClicked(p[0], p[1], button);
        MC.screen.mouseReleased(p[0], p[1], button);
    }

    /** The newest studio painting in the inventory. */
    static ItemStack painting() {
        // reduce keeps the last match in slot order, so the newest painting counts only when it
        // lands after the older ones.
        return PLAYER.getInventory().items.stream().filter(ArtStudio::isStudioPainting).reduce((a, b) -> b).orElse(ItemStack.EMPTY);
    }

    static ItemStack canvases(int n) { return new ItemStack(RangesMisc.ART_CANVAS.get(), n); }

    static int canvasCount(ServerPlayer p) { return p.getInventory().items.stream().filter(s -> s.is(RangesMisc.ART_CANVAS.get())).mapToInt(ItemStack::getCount).sum(); }

    /** A 2×1 painting "Hills" by Dev whose left half is red. */
    static ItemStack hills() {
        int[] px = ArtworkPixels.blank(2, 1);
        // Two blocks make rows 64 pixels wide, so i % 64 < 32 picks the left block of every row.
        for (int i = 0; i < px.length; i++) if (i % 64 < 32) px[i] = RED;
        return ArtStudio.paintingItem("hills-1", "Hills", "Dev", false, 2, 1, px);
    }

    /** Hangs Hills (gold frame) on the wall ahead: panels at (0,1,1) and (-1,1,1), the master at (0,1,1). */
    static BlockPos hang(BlockPos o) {
        ItemStack art = hills();
        // Frame 3 is the one a10 draws with the gold block texture and a12 finds on the dropped
        // item.
        ArtStudio.setFrame(art, 3);
        hold(art, false);
        // Level pitch looks north at the stone wall; the extra tick after use lets the placed
        // panels settle.
        look(0, 0);
        use();
        HOST.tick();
        return o.offset(0, 1, 1);
    }

    static BlockPos target() { return ((BlockHitResult) MC.hitResult).getBlockPos(); }

    @Test
    void a1PaletteCanvasAndEaselOpenTheStudioPicker() {
        BlockPos o = start();
        for (ItemStack s : List.of(new ItemStack(RangesMisc.ART_PALETTE.get()), canvases(1))) {
            hold(s, false);
            use();
            assertInstanceOf(ArtModeScreen.class, MC.screen);
            // Resets the player so the screen just opened does not carry over to the next item.
            fresh(PLAYER, o);
        }
        HOST.server.overworld().setBlock(o.offset(0, 0, 1), RangesMisc.ART_EASEL.get().defaultBlockState(), 3);
        // Pitch 60 looks down at the easel set one block ahead at floor level.
        look(0, 60);
        use();
        assertInstanceOf(ArtModeScreen.class, MC.screen);
        assertTrue(shown(MC.render(0, 0, 0), "Original paintings, not maps"));
    }

    @Test
    void a2SneakUseOfThePaletteCyclesTheStyle() {
        start();
        hold(new ItemStack(RangesMisc.ART_PALETTE.get()), true);
        use();
        // Two sneak uses move from the starting style to style 2, Watercolor.
        use();
        assertEquals("Art style: Watercolor", lastMessage(PLAYER));
        assertEquals(2, ArtStudio.style(PLAYER.getMainHandItem()));
        assertNull(MC.screen);
    }

    @Test
    void a3NewBlankCanvasNeedsACanvasAndOpensTheEditor() {
        start();
        studio(2, 1, "New blank canvas");
        assertEquals("You need a Blank Artist Canvas.", lastMessage(PLAYER));
        assertNull(MC.screen);
        hold(canvases(1), false);
        studio(2, 1, "New blank canvas");
        assertEquals("Untitled", titleBox().getValue());
        // Two blocks wide is 64 pixels, drawn at scale 11.
        assertEquals(64 * 11, titleBox().getWidth());           // 64 pixels wide at scale 11
    }

    @Test
    void a4CaptureTakesTheScreenAfterFourTicksIntoTheEditor() {
        start();
        studio(2, 1, "Capture scenery onto canvas");
        assertEquals("You need an Artist's Palette.", lastMessage(PLAYER));
        hold(new ItemStack(RangesMisc.ART_PALETTE.get()), true);
        for (int i = 0; i < 3; i++) use();                      // Charcoal sketch
        // Holding the same stack again clears the sneak, so the next use opens the studio instead
        // of cycling the style.
        hold(PLAYER.getMainHandItem(), false);
        // A dim frame, dark red left and dark blue right, topped by a white band of 60 rows that the 2:1 crop cuts off.
        var frame = MC.getMainRenderTarget();
        // Fills the frame with a top band of 60 white rows (-1), dark red in the left half and
        // dark blue in the right.
        for (int i = 0; i < frame.pixels.length; i++) frame.pixels[i] = i < 60 * frame.width ? -1 : i % frame.width < frame.width / 2 ? 0xFF400000 : 0xFF000040;
        studio(2, 1, "Capture scenery onto canvas");
        // During the four ticks the capture runs, the GUI is hidden and no screen is open; both
        // are restored afterwards.
        for (int i = 0; i < 4; i++) {
            assertTrue(MC.options.hideGui);
            assertNull(MC.screen);
            HOST.tick();
        }
        assertFalse(MC.options.hideGui);
        assertEquals("Captured Charcoal sketch — paint over it, then save or sign.", MC.player.messages.getLast().text().getString());
        click("Save draft");
        int[] px = ArtStudio.pixels(painting());
        // Exposure lifts 0x40 to 0x8F; charcoal turns luminance 42 (red) and 15 (blue) into greys 71 and 51.
        for (int y : new int[]{0, 31}) assertEquals(List.of(0xFF474747, 0xFF474747, 0xFF333333), List.of(px[y * 64], px[31 + y * 64], px[32 + y * 64]));
    }

    @Test
    void a5CanvasEditorTools() {
        start();
        hold(canvases(1), false);
        studio(1, 1, "New blank canvas");
        Screen s = MC.screen;
        // The swatch grid starts 170 below the Pencil button; swatches are 27 apart across and 19
        // apart down.
        int swatchX = widget("Pencil").getX() + 1, swatchY = widget("Pencil").getY() + 170;
        paint(1, 1, 1, 0);                                      // pencil, starting colour
        click("Brush +");
        click("Brush +");
        s.mouseClicked(swatchX + 2 * 27, swatchY, 0);            // red swatch
        double[] a = at(1, 5, 5), b = at(1, 9, 5);
        s.mouseClicked(a[0], a[1], 0);
        s.mouseDragged(b[0], b[1], 0, b[0] - a[0], 0);           // a 3 px line (5,5)-(9,5)
        s.mouseReleased(b[0], b[1], 0);
        click("Eraser");
        click("Brush -");
        click("Brush -");
        paint(1, 5, 5, 0);                                      // paper again, ringed by red
        click("Cut out");
        paint(1, 20, 20, 0);
        s.mouseClicked(swatchX + 27, swatchY + 19, 0);           // blue swatch, second row
        click("Fill");
        paint(1, 30, 30, 0);                                    // the paper around it all turns blue
        paint(1, 6, 4, 1);                                      // right click picks red
        paint(1, 0, 0, 0);
        click("Cut fill");
        paint(1, 30, 30, 0);
        click("Undo");
        click("Redo");
        click("Undo");                                          // blue back
        s.mouseClicked(titleBox().getX() + 1, titleBox().getY() + 1, 0);
        titleBox().setValue("");
        for (char c : "Sky".toCharArray()) s.charTyped(c, 0);
        click("Save draft");
        int[] px = ArtStudio.pixels(painting());
        assertEquals("Sky", ArtStudio.title(painting()));
        // The canvas rows are 32 wide, so px[33] is (1,1), px[1023] is the last pixel and px[20 +
        // 20 * 32] is the cut-out pixel, whose value is 0.
        assertEquals(List.of(PEN, 0xFFE14545, 0xFFE14545, 0xFFE14545, PAPER, 0, 0xFF3977D4, 0xFF3977D4),
                List.of(px[33], px[4 + 4 * 32], px[10 + 6 * 32], px[0], px[5 + 5 * 32], px[20 + 20 * 32], px[1023], px[11 + 5 * 32]));
    }

    @Test
    void a6SaveDraftAndSignUseUpACanvasAndLockTheWork() {
        start();
        hold(canvases(2), false);
        studio(1, 2, "New blank canvas");
        paint(1, 0, 63, 0);
        click("Save draft");
        ItemStack draft = painting();
        // One of the two canvases is used by the draft.
        assertEquals(1, canvasCount(PLAYER));
        assertEquals(PEN, ArtStudio.pixels(draft)[63 * 32]);
        assertEquals(List.of(false, "Dev"), List.of(ArtStudio.signed(draft), ArtStudio.artist(draft)));
        assertTrue(lastMessage(PLAYER).startsWith("Canvas saved: Untitled."));
        // Shrinking the draft to nothing keeps the later painting() from finding it again.
        draft.shrink(1);
        HOST.tick(30);
        // Four by four blocks is 128 × 128 pixels; the next assertion checks that count.
        studio(4, 4, "New blank canvas");                        // 64 KB of pixels
        titleBox().setValue("Big");
        click("Sign & lock");
        ItemStack signed = painting();
        assertEquals(0, canvasCount(PLAYER));
        assertTrue(ArtStudio.signed(signed) && PaintingRegistry.get(HOST.server).isSigned(ArtStudio.artId(signed)));
        assertEquals(128 * 128, ArtStudio.pixels(signed).length);
        assertEquals("Signed and locked: Big", lastMessage(PLAYER));
    }

    @Test
    void a7ContinueAnUnsignedPaintingButNotASignedOne() {
        BlockPos o = start();
        HOST.server.overworld().setBlock(o.offset(0, 0, 1), RangesMisc.ART_EASEL.get().defaultBlockState(), 3);
        hold(hills(), false);
        // Pitch -90 from start(), so the held unsigned painting opens in the editor with its own
        // title.
        use();                                                  // in the air
        assertEquals("Hills", titleBox().getValue());
        paint(2, 40, 0, 0);
        click("Save draft");
        ItemStack held = PLAYER.getMainHandItem();
        // The draft keeps its id and its red pixel and gains the pen pixel at x 40, so the
        // painting was continued, not copied.
        assertEquals(List.of("hills-1", RED, PEN), List.of(ArtStudio.artId(held), ArtStudio.pixels(held)[0], ArtStudio.pixels(held)[40]));
        look(0, 60);
        use();                                                  // on the easel
        assertInstanceOf(ArtCanvasScreen.class, MC.screen);
        // Waits out the save spacing before the signing save.
        HOST.tick(30);
        studio(1, 1, "Continue held unsigned canvas");
        click("Sign & lock");
        assertTrue(ArtStudio.signed(PLAYER.getMainHandItem()));
        // The painting is now signed, so use is refused with a message and opens no screen.
        use();
        assertNull(MC.screen);
        assertEquals("Signed paintings are locked. You can still hang or inspect this one.", lastMessage(PLAYER));
    }

    @Test
    void a8SneakUseOfAPaintingCyclesItsFrame() {
        start();
        hold(hills(), true);
        use();
        // Two sneak uses move the frame from 0 to 2, Dark oak.
        use();
        assertEquals("Painting frame: Dark oak", lastMessage(PLAYER));
        assertEquals(2, ArtStudio.frame(PLAYER.getMainHandItem()));
        assertNull(MC.screen);
    }

    @Test
    void a9HangAPaintingOnAWallOrSayWhyNot() {
        BlockPos o = start();
        hold(ArtStudio.paintingItem("big-1", "Big", "Dev", false, 4, 4, ArtworkPixels.blank(4, 4)), false);
        look(0, 0);
        // The wall is stone only for y 0..2, so a 4 block tall painting has no room and the item
        // stays in the hand.
        use();                                                  // the wall is 3 high
        assertEquals("Can't hang 4×4 painting here: find a clear wall of that size.", lastMessage(PLAYER));
        assertNull(MC.screen);
        assertFalse(PLAYER.getMainHandItem().isEmpty());
        BlockPos root = hang(o);
        var level = HOST.server.overworld();
        var master = (WallPainting.CanvasEntity) level.getBlockEntity(root);
        assertTrue(master.master());
        assertSame(master, WallPainting.findRoot(level, root.offset(-1, 0, 0)));
        // The painting runs west from the root, so the block east of it stays air.
        assertTrue(level.getBlockState(root.offset(1, 0, 0)).isAir());
        assertEquals(RED, master.pixels()[0]);
        assertTrue(PLAYER.getMainHandItem().isEmpty());
    }

    @Test
    void a10HungPaintingsAreDrawnWithTheirFrame() {
        hang(start());
        MC.render(0, 0, 0);
        // Keeps only translucent entity draws whose texture is a dynamic art texture, that is, the
        // painting's own pixels.
        var art = RenderSystem.DRAWS.stream().filter(d -> d.type().name().equals("entity_translucent") && d.type().texture().getPath().startsWith("dynamic/rangesmisc_art")).toList();
        var quad = art.get(0).vertices();
        assertEquals(List.of(1, 4), List.of(art.size(), quad.size()));
        // The single quad spans the painting's two blocks of width.
        assertEquals(2.0, quad.stream().mapToDouble(v -> v.x).max().getAsDouble() - quad.stream().mapToDouble(v -> v.x).min().getAsDouble(), 1e-4);
        int[] texture = MC.getTextureManager().getTexture(art.get(0).type().texture()).uploadedPixels();
        // Red is stored as ABGR in the texture, so it reads as 0xFF0000FF.
        assertEquals(0xFF0000FF, texture[0]);                   // red, as the GPU holds it (ABGR)
        var frame = RenderSystem.DRAWS.stream().filter(d -> d.type().name().equals("entity_cutout_no_cull") && d.type().texture().getPath().startsWith("textures/block/")).toList();
        assertEquals(List.of("textures/block/gold_block.png"), frame.stream().map(d -> d.type().texture().getPath()).toList());
        // Taking the painting down releases its texture once another is drawn.
        hang(start());
        MC.render(0, 0, 0);
        assertNull(MC.getTextureManager().getTexture(art.get(0).type().texture()));
    }

    @Test
    void a11InspectAPanelAndSeeItsHudBox() {
        BlockPos root = hang(start());
        assertEquals(root, target());
        use();
        assertEquals("Hills  •  Dev  •  Unsigned", lastMessage(PLAYER));
        GuiGraphics gui = MC.render(0, 0, 0);
        assertEquals(List.of("Hills", "By Dev", "2×1 · Unsigned · Editable"), gui.texts.stream().map(GuiGraphics.Text::text).toList());
        // The box reaches 12 px past the longest line (150 px) on each side.
        int mid = gui.guiWidth() / 2, y = gui.guiHeight() - 110;
        // Half of the 150 pixel line plus 12 is 87, so the box shows at mid - 86 (alpha 0xD0) and
        // not at mid - 88 (alpha 0).
        assertEquals(List.of(0xD0, 0), List.of(gui.getPixel(mid - 86, y) >>> 24, gui.getPixel(mid - 88, y) >>> 24));
        // Looking away from the painting leaves no HUD text.
        look(0, -90);
        assertTrue(MC.render(0, 0, 0).texts.isEmpty());
    }

    @Test
    void a12BreakingAnyPanelTakesDownTheWholePainting() {
        BlockPos root = hang(start());
        // A yaw of 34 turns the crosshair west onto the second panel rather than the root.
        look(34, 4);
        assertEquals(root.offset(-1, 0, 0), target());
        MC.startAttack();
        HOST.flush();
        var level = HOST.server.overworld();
        assertTrue(level.getBlockState(root).isAir() && level.getBlockState(root.offset(-1, 0, 0)).isAir());
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(root).inflate(3));
        // Breaking one panel removes both and gives exactly one painting, which keeps its id, gold
        // frame and pixels.
        assertEquals(1, drops.size());
        ItemStack item = drops.get(0).getItem();
        assertEquals(List.of("hills-1", 3, RED), List.of(ArtStudio.artId(item), ArtStudio.frame(item), ArtStudio.pixels(item)[0]));
    }

    @Test
    void a13PaintingTooltip() {
        ItemStack art = hills();
        ArtStudio.setFrame(art, 1);
        assertEquals(List.of("Hills", "2 × 1 blocks  •  Full RGB", "By Dev", "Unsigned · Editable", "Frame: Oak wood",
                "Right-click in air or on easel: continue unsigned painting", "Right-click a wall: hang it (one hand only)", "Sneak + right-click: change frame"),
                art.getTooltipLines(MC.player).stream().map(Component::getString).toList());
        // A blank canvas has only its name line.
        assertEquals(1, canvases(1).getTooltipLines(MC.player).size());
    }

    @Test
    void a14LoggingOutEndsTheStudioSession() {
        ServerPlayer artie = join("Artie", false);
        artie.teleportTo(1000.5, 64, -3.5);
        // Action 40 with packed size 0x11 opens a one by one session, the same call choose()
        // makes.
        var open = new Network.Action(40, 0x11, BlockPos.ZERO, "");
        artie.getInventory().add(canvases(1));
        Network.handle(artie, open);
        // Leaving ends the session, so after rejoining the first receive below is refused and both
        // canvases stay.
        HOST.leave(artie);
        artie = join("Artie", false);
        artie.getInventory().clearContent();
        artie.getInventory().add(canvases(2));
        ArtStudio.receive(artie, blank(1, 1), "Gone", 1, 1, false);
        assertEquals(2, canvasCount(artie));
        Network.handle(artie, open);
        ArtStudio.receive(artie, blank(1, 1), "Kept", 1, 1, false);
        // A session opened after the rejoin takes one canvas for its save.
        assertEquals(1, canvasCount(artie));
        artie.getInventory().clearContent();
        HOST.leave(artie);
    }

    @Test
    void colourPickerChoosesFromTheHueBarAndTheShadeSquare() {
        start();
        hold(canvases(1), false);
        studio(1, 1, "New blank canvas");
        Screen s = MC.screen;
        // The picker dialog is 250 × 238 and centred; every later point is relative to its
        // top-left.
        int x = (s.width - 250) / 2, y = (s.height - 238) / 2;
        click("Choose color...");
        // A third of the way down the 145 pixel hue bar is hue 1/3, green.
        s.mouseClicked(x + 170, y + 28 + 145 / 3.0, 0);          // a third down the hue bar: green
        s.mouseClicked(x + 157, y + 28, 0);                      // the square's top right: full colour
        // Halfway back across and down the square gives saturation 0.5 and value 0.5. For green
        // that is 0x40, 0x80, 0x40.
        s.mouseDragged(x + 84.5, y + 100.5, 0, -72.5, 72.5);     // to half saturation, half brightness
        s.mouseReleased(x + 84.5, y + 100.5, 0);
        assertEquals(0xFF408040, MC.render(0, 0, 0).getPixel(x + 210, y + 70));  // preview
        s.mouseClicked(x + 140, y + 210, 0);                     // Use color
        paint(1, 3, 3, 0);
        click("Choose color...");
        // Red is chosen here, but Cancel at x + 20 keeps the earlier green, so both painted pixels
        // are green.
        s.mouseClicked(x + 170, y + 28, 0);                      // red, but Cancel
        s.mouseClicked(x + 20, y + 210, 0);
        paint(1, 4, 3, 0);
        click("Save draft");
        int[] px = ArtStudio.pixels(painting());
        assertEquals(List.of(0xFF408040, 0xFF408040), List.of(px[3 + 3 * 32], px[4 + 3 * 32]));
        // The conversions: round trips, alpha ignored, hue 1 is hue 0.
        for (int c : new int[]{0, 0xFFFFFF, 0x3977D4, 0x123456}) {
            // Setting the alpha byte leaves hue, saturation and value unchanged, and converting
            // back gives the same 0xRRGGBB.
            float[] hsv = ArtColorPicker.hsv(0xFF000000 | c);
            assertArrayEquals(ArtColorPicker.hsv(c), hsv);
            assertEquals(c, ArtColorPicker.rgb(hsv[0], hsv[1], hsv[2]));
        }
        // Hue 1 wraps to hue 0, so both give pure red.
        assertEquals(List.of(0xFF0000, 0xFF0000), List.of(ArtColorPicker.rgb(1, 1, 1), ArtColorPicker.rgb(0, 1, 1)));
    }

    // --- rules ---

    static void choose(int packedSize) {
        // The packed size is width in the high nibble and height in the low one: 0x11 is 1 × 1 and
        // 0x51 is 5 × 1.
        PacketDistributor.sendToServer(new Network.Action(40, packedSize, BlockPos.ZERO, ""));
        HOST.flush();
    }

    static void send(byte[] data, String title, int w, int h) {
        PacketDistributor.sendToServer(new Network.PaintingPixels(data, title, w, h, 0));
        HOST.flush();
    }

    static byte[] blank(int w, int h) { return ArtworkPixels.encode(ArtworkPixels.blank(w, h)); }

    @Test
    void sessionsMatchTheirSizeEndOnAnySaveAndExpireAfterTwoHours() throws Exception {
        start();
        hold(canvases(5), false);
        choose(0x51);                                           // 5 × 1 and 1 × 0: no session, no editor
        choose(0x10);
        assertNull(MC.screen);
        send(blank(1, 1), "A", 1, 1);
        choose(0x11);
        send(blank(2, 1), "B", 2, 1);                           // not the session's size, which ends it
        send(blank(1, 1), "C", 1, 1);
        // None of A, B or C used a canvas: A had no session, B's wrong size ended the session, and
        // C came after that.
        assertEquals(5, canvasCount(PLAYER));
        choose(0x11);
        // Two hours of play pass (too long to tick through).
        var time = Level.class.getDeclaredField("gameTime");
        time.setAccessible(true);
        // Sets the game time one tick past two hours, 2 × 60 × 60 × 20 = 144000 ticks, through
        // reflection.
        time.setLong(HOST.server.overworld(), HOST.server.overworld().getGameTime() + 2 * 60 * 60 * 20 + 1);
        send(blank(1, 1), "D", 1, 1);
        // The expired session saves nothing; a new session then takes a canvas.
        assertEquals(5, canvasCount(PLAYER));
        choose(0x11);
        send(blank(1, 1), "E", 1, 1);
        assertEquals(4, canvasCount(PLAYER));
    }

    @Test
    void savesAreThirtyTicksApartAndTitlesAreCheckedAndCleaned() {
        start();
        hold(canvases(5), false);
        choose(0x11);
        send(blank(1, 1), "First", 1, 1);
        HOST.tick(28);
        choose(0x11);
        send(blank(1, 1), "Too soon", 1, 1);
        // 28 ticks after First is too soon, so only First used a canvas.
        assertEquals(4, canvasCount(PLAYER));
        // Now 30 ticks have passed since First, so the next save may go through.
        HOST.tick(2);
        choose(0x11);
        // An 81 character title is refused and uses no canvas.
        send(blank(1, 1), "x".repeat(81), 1, 1);                 // over 80 characters
        assertEquals(4, canvasCount(PLAYER));
        choose(0x11);
        send(blank(1, 1), "§cRed\n " + "y".repeat(60), 1, 1);     // no § or control characters, at most 48
        // "§" and the newline are dropped, leaving "cRed " (5 characters), and the 60 y's are cut
        // to 43, for 48 in all.
        assertEquals("cRed " + "y".repeat(43), painting().getHoverName().getString());
        HOST.tick(30);
        choose(0x11);
        // A title of only whitespace becomes "Untitled".
        send(blank(1, 1), " \t ", 1, 1);
        assertEquals("Untitled", ArtStudio.title(painting()));
        // Three saves succeeded: First, the cleaned title and Untitled, leaving 2 of the 5
        // canvases.
        assertEquals(2, canvasCount(PLAYER));
    }

    @Test
    void artworkPixelsEncodeDecodeAndRefuseBadData() {
        start();
        int[] px = ArtworkPixels.blank(2, 3);
        // A partly transparent pixel checks that the alpha survives the round trip.
        px[5] = 0x80123456;
        assertArrayEquals(px, ArtworkPixels.decode(ArtworkPixels.encode(px), 2, 3));
        assertThrows(IllegalArgumentException.class, () -> ArtworkPixels.decode(ArtworkPixels.encode(px), 3, 3));
        // 4096 bytes do not fit a 5 × 1 painting.
        assertThrows(IllegalArgumentException.class, () -> ArtworkPixels.decode(new byte[4096], 5, 1));
        assertThrows(IllegalArgumentException.class, () -> ArtworkPixels.encode(new int[ArtworkPixels.MAX_PIXELS + 1]));
        hold(canvases(1), false);
        choose(0x11);
        // Malformed data saves nothing and ends the session, so Good, sent without a session, also
        // leaves the canvas in place.
        send(new byte[4095], "Bad", 1, 1);                       // saves nothing and ends the session
        send(blank(1, 1), "Good", 1, 1);
        assertEquals(1, canvasCount(PLAYER));
        MC.setScreen(null);
        // A malformed draft from the server opens no editor on the client.
        PacketDistributor.sendToPlayer(PLAYER, new Network.PaintingDraft(new byte[12], "Bad", 1, 1));
        HOST.flush();
        assertNull(MC.screen);
    }

    @Test
    void placementCentresOnTheClickAndShiftsToFitTheWall() {
        BlockPos o = start();
        var level = HOST.server.overworld();
        ItemStack wide = ArtStudio.paintingItem("wide", "Wide", "Dev", false, 3, 2, ArtworkPixels.blank(3, 2));
        hold(wide.copy(), false);
        // Clicks the north face of the wall block in front of x 0, at row y 1.
        PLAYER.gameMode.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(o.offset(0, 1, 2).getCenter(), Direction.NORTH, o.offset(0, 1, 2), false));
        // The clicked panel is the bottom row's middle; columns run west from the root.
        var root = WallPainting.findRoot(level, o.offset(0, 1, 1));
        // Three wide and centred on x 0, the painting covers x 1 to -1 with its root at the east
        // end, x 1, and it fills rows y 1 and 2.
        assertEquals(o.offset(1, 1, 1), root.getBlockPos());
        for (int x = -1; x <= 1; x++) for (int y = 1; y <= 2; y++) assertSame(root, WallPainting.findRoot(level, o.offset(x, y, 1)));
        start();
        // At the wall's east end the centred spot has no wall behind it, so the painting moves west.
        hold(wide.copy(), false);
        PLAYER.gameMode.useItemOn(InteractionHand.MAIN_HAND, new BlockHitResult(o.offset(2, 1, 2).getCenter(), Direction.NORTH, o.offset(2, 1, 2), false));
        // The wall ends at x 2, so the centred spot (3..1) would have no wall at x 3; the painting
        // shifts west to 2..0, leaving x 3 empty.
        assertEquals(o.offset(2, 1, 1), WallPainting.findRoot(level, o.offset(2, 1, 1)).getBlockPos());
        assertTrue(level.getBlockState(o.offset(3, 1, 1)).isAir());
    }
}
