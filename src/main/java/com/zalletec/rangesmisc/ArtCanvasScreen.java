/*
 * Runs a client-side painting editor over a fixed-size pixel grid and sends the finished picture
 * to the server. Pixels live in two parallel arrays: a background, which is a copy of the supplied
 * picture or a blank sheet, and an ink overlay whose EMPTY_INK cells let the background show. at()
 * resolves one cell, and merged() flattens every cell for saving. Mouse input paints dabs, line
 * strokes or flood fills into ink, and ink is snapshotted to the undo stack before each change.
 * While the HSV colour picker is open, it takes all mouse and key input until it is accepted or
 * cancelled.
 */
package com.zalletec.rangesmisc;

import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

public final class ArtCanvasScreen extends Screen {
    // Marks an ink cell with nothing painted, so the background pixel shows through.
    private static final int EMPTY_INK = 0x1000000;
    private enum Tool { PENCIL, ERASER, CUTOUT, FILL, CUT_FILL, PICKER }
    private static final int[] SWATCHES = {
        0x181818, 0xFFFFFF, 0xE14545, 0xEB922E, 0xF3D94D, 0x5CA73A,
        0x36B49F, 0x3977D4, 0x7650B2, 0xC85EAA, 0x8C563A, 0xAAAAAA
    };
    private final int widthBlocks;
    private final int heightBlocks;
    private final int canvasW;
    private final int canvasH;
    /**
     * Pixels shown under the ink. Erasing a captured picture reveals these again.
     */
    private final int[] background;
    /**
     * Overlay in the same row-major order as background, index = x + y * canvasW, so both arrays
     * always have the same length.
     */
    private final int[] ink;
    /**
     * Both stacks hold snapshots of ink only, never of background, and each keeps at most 24 by
     * dropping the oldest.
     */
    private final Deque<int[]> undo = new ArrayDeque<>();
    private final Deque<int[]> redo = new ArrayDeque<>();
    private final boolean hasReference;
    private final String initialTitle;
    private Tool tool = Tool.PENCIL;
    /**
     * Plain 24-bit RGB with no alpha. It is passed through ArtworkPixels.rgba before it is stored
     * in ink or drawn.
     */
    private int color = 0xFFBB63;
    /**
     * Side length of the square dab in canvas pixels, kept in 1..16 by the brush buttons.
     */
    private int brush = 1;
    private int left;
    private int top;
    private int controls;
    private int scale;
    /**
     * Index of the previous stroke cell, or -1 when no stroke is in progress.
     */
    private int lastPoint = -1;
    private boolean dragging;
    private EditBox titleBox;
    private static final int PICKER_WIDTH = 250;
    private static final int PICKER_HEIGHT = 238;
    private static final int SV_SIZE = 146;
    private boolean showColorPicker;
    /**
     * Colour restored when the picker is cancelled, because dragging in the picker changes color
     * live.
     */
    private int pickerOriginalColor;
    /**
     * All three HSV components, hue included, are kept in 0..1.
     */
    private float hue;
    private float saturation;
    private float brightness;

    /**
     * Remembers which picker area a held left drag keeps updating.
     */
    private enum PickerDrag { NONE, SV, HUE }
    private PickerDrag pickerDrag = PickerDrag.NONE;

    public ArtCanvasScreen(int[] initial, String title, int widthBlocks, int heightBlocks) {
        super(Component.literal("Juniper's Art Studio — Full Color Canvas"));
        if (!ArtworkPixels.validSize(widthBlocks, heightBlocks)) {
            throw new IllegalArgumentException("Invalid painting size");
        }
        this.widthBlocks = widthBlocks;
        this.heightBlocks = heightBlocks;
        this.canvasW = ArtworkPixels.pixelWidth(widthBlocks);
        this.canvasH = ArtworkPixels.pixelWidth(heightBlocks);
        this.initialTitle = title == null ? "Untitled" : title;
        // A reference counts only when its length matches the canvas exactly. A null or wrongly
        // sized array falls back to a blank sheet.
        this.hasReference = initial != null && initial.length == canvasW * canvasH;
        this.background = hasReference ? initial.clone() : ArtworkPixels.blank(widthBlocks, heightBlocks);
        this.ink = new int[background.length];
        // Every cell starts empty, so the screen first shows the background unchanged.
        Arrays.fill(ink, EMPTY_INK);
    }

    @Override
    protected void init() {
        // Reserves 215 px across for the control column and 117 px down for the header and title
        // rows, with at least 64 px left for the canvas.
        int usableW = Math.max(64, this.width - 215);
        int usableH = Math.max(64, this.height - 117);
        // Largest whole zoom that fits, clamped to 1..16. For example, on an 854×480 screen with a
        // 32×32 canvas: 639/32 = 19 and 363/32 = 11, so scale is 11.
        this.scale = Math.max(1, Math.min(16, Math.min(usableW / canvasW, usableH / canvasH)));
        this.left = Math.max(8, (this.width - (canvasW * scale + 193)) / 2);
        // Uses at least 300 px of height, so the control column fits even beside a short canvas.
        this.top = Math.max(25, (this.height - (Math.max(canvasH * scale, 300) + 60)) / 2);
        this.controls = left + canvasW * scale + 16;
        int y = top + 3;
        this.addRenderableWidget(Button.builder(Component.literal("Pencil"), b -> tool = Tool.PENCIL).bounds(controls, y, 78, 19).build());
        this.addRenderableWidget(Button.builder(Component.literal("Eraser"), b -> tool = Tool.ERASER).bounds(controls + 81, y, 78, 19).build());
        this.addRenderableWidget(Button.builder(Component.literal("Cut out"), b -> tool = Tool.CUTOUT).bounds(controls, y + 24, 78, 19).build());
        this.addRenderableWidget(Button.builder(Component.literal("Fill"), b -> tool = Tool.FILL).bounds(controls + 81, y + 24, 78, 19).build());
        this.addRenderableWidget(Button.builder(Component.literal("Eyedropper"), b -> tool = Tool.PICKER).bounds(controls, y + 48, 78, 19).build());
        this.addRenderableWidget(Button.builder(Component.literal("Cut fill"), b -> tool = Tool.CUT_FILL).bounds(controls + 81, y + 48, 78, 19).build());
        this.addRenderableWidget(Button.builder(Component.literal("Brush -"), b -> brush = Math.max(1, brush - 1)).bounds(controls, y + 73, 78, 19).build());
        this.addRenderableWidget(Button.builder(Component.literal("Brush +"), b -> brush = Math.min(16, brush + 1)).bounds(controls + 81, y + 73, 78, 19).build());
        this.addRenderableWidget(Button.builder(Component.literal("Choose color..."), b -> openColorPicker()).bounds(controls, y + 133, 159, 19).build());
        this.addRenderableWidget(Button.builder(Component.literal("Undo"), b -> history(undo, redo)).bounds(controls, y + 201, 78, 19).build());
        this.addRenderableWidget(Button.builder(Component.literal("Redo"), b -> history(redo, undo)).bounds(controls + 81, y + 201, 78, 19).build());
        this.addRenderableWidget(Button.builder(Component.literal("Save draft"), b -> save(false)).bounds(controls, y + 229, 78, 23).build());
        this.addRenderableWidget(Button.builder(Component.literal("Sign & lock"), b -> save(true)).bounds(controls + 81, y + 229, 78, 23).build());
        this.addRenderableWidget(Button.builder(Component.literal("Cancel"), b -> onClose()).bounds(controls, y + 255, 159, 19).build());
        // Title box sits under the canvas, below the two hint lines drawn in render.
        this.titleBox = new EditBox(this.font, left, top + canvasH * scale + 25, canvasW * scale, 18, Component.literal("Painting title"));
        this.titleBox.setMaxLength(48);
        this.titleBox.setValue(initialTitle);
        this.addRenderableWidget(titleBox);
    }

    /**
     * Resolves what a cell shows: its ink if painted, otherwise the background pixel.
     */
    private int at(int index) { return ink[index] == EMPTY_INK ? background[index] : ink[index]; }
    /**
     * Flattened picture sent on save, with every EMPTY_INK cell replaced by its background pixel.
     */
    private int[] merged() {
        int[] pixels = new int[ink.length];
        for (int i = 0; i < pixels.length; i++) pixels[i] = at(i);
        return pixels;
    }

    private void save(boolean sign) {
        // Falls back to a fixed title if init has not created the box yet.
        String title = titleBox == null ? "Untitled" : titleBox.getValue();
        PacketDistributor.sendToServer(
            new Network.PaintingPixels(ArtworkPixels.encode(merged()), title, widthBlocks, heightBlocks, sign ? 1 : 0));
        // Closes right after sending, without waiting for any reply.
        onClose();
    }

    /**
     * Left empty so the dim overlay drawn at the start of render is the only backdrop.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { }

    @Override
    protected void renderBlurredBackground(float partialTick) { }

    /**
     * Masks off alpha, so a pixel picked from the canvas becomes plain RGB, then returns to the
     * pencil.
     */
    private void selectColor(int rgb) {
        color = rgb & 0xFFFFFF;
        tool = Tool.PENCIL;
    }

    private int pickerX() { return (width - PICKER_WIDTH) / 2; }
    private int pickerY() { return (height - PICKER_HEIGHT) / 2; }

    /**
     * Seeds HSV from the current colour so both markers start on it, and takes focus off the title
     * box while the picker is open.
     */
    private void openColorPicker() {
        pickerOriginalColor = color;
        float[] hsv = ArtColorPicker.hsv(color);
        hue = hsv[0];
        saturation = hsv[1];
        brightness = hsv[2];
        pickerDrag = PickerDrag.NONE;
        showColorPicker = true;
        if (titleBox != null) titleBox.setFocused(false);
    }

    private void dismissColorPicker(boolean accept) {
        if (!accept) color = pickerOriginalColor;
        showColorPicker = false;
        pickerDrag = PickerDrag.NONE;
    }

    /**
     * The square's top-left is (x+12, y+28). Dividing by SV_SIZE - 1 maps its first and last pixel
     * to 0 and 1: mx = x+12+145 gives saturation 1. Brightness is inverted, so the top row is 1.
     * Values outside the area are clamped, so dragging past an edge holds the edge value.
     */
    private void updatePicker(double mx, double my, PickerDrag area) {
        int x = pickerX();
        int y = pickerY();
        if (area == PickerDrag.SV) {
            saturation = clamp((float)(mx - (x + 12)) / (SV_SIZE - 1));
            brightness = 1.0F - clamp((float)(my - (y + 28)) / (SV_SIZE - 1));
        } else if (area == PickerDrag.HUE) {
            // The hue strip is vertical and uses the same 0..145 offset as the square.
            hue = clamp((float)(my - (y + 28)) / (SV_SIZE - 1));
        }
        color = ArtColorPicker.rgb(hue, saturation, brightness);
    }

    private static float clamp(float n) { return Math.max(0F, Math.min(1F, n)); }

    /**
     * Every click returns true, so nothing behind the picker receives it. Only the left button
     * acts, and the hit boxes match the rectangles drawn in renderColorPicker.
     */
    private boolean pickerClick(double mx, double my, int button) {
        if (button != 0) return true;
        int x = pickerX();
        int y = pickerY();
        if (mx >= x + 12 && mx < x + 12 + SV_SIZE && my >= y + 28 && my < y + 28 + SV_SIZE) {
            pickerDrag = PickerDrag.SV;
            updatePicker(mx, my, pickerDrag);
            return true;
        }
        if (mx >= x + 166 && mx < x + 184 && my >= y + 28 && my < y + 28 + SV_SIZE) {
            pickerDrag = PickerDrag.HUE;
            updatePicker(mx, my, pickerDrag);
            return true;
        }
        if (mx >= x + 12 && mx < x + 117 && my >= y + 203 && my < y + 228) {
            dismissColorPicker(false);
            return true;
        }
        if (mx >= x + 133 && mx < x + 238 && my >= y + 203 && my < y + 228) {
            dismissColorPicker(true);
            // Accepting also returns to the pencil so the new colour can be used at once.
            tool = Tool.PENCIL;
            return true;
        }
        return true;
    }

    private void renderColorPicker(GuiGraphics g) {
        int x = pickerX();
        int y = pickerY();
        g.fill(0, 0, width, height, 0xC9000000);
        g.fill(x - 2, y - 2, x + PICKER_WIDTH + 2, y + PICKER_HEIGHT + 2, 0xFF9B7548);
        g.fill(x, y, x + PICKER_WIDTH, y + PICKER_HEIGHT, 0xFF242B31);
        g.drawString(font, "Choose paint color", x + 12, y + 11, 0xFFFFE0A7, false);
        // Steps of 2 fill 2×2 blocks, so 73×73 samples cover the square.
        for (int py = 0; py < SV_SIZE; py += 2) {
            float v = 1.0F - py / (float)(SV_SIZE - 1);
            for (int px = 0; px < SV_SIZE; px += 2) {
                int shade = ArtColorPicker.rgb(hue, px / (float)(SV_SIZE - 1), v);
                g.fill(x + 12 + px, y + 28 + py, x + 14 + px, y + 30 + py, 0xFF000000 | shade);
            }
        }
        for (int py = 0; py < SV_SIZE; py += 2) {
            int shade = ArtColorPicker.rgb(py / (float)(SV_SIZE - 1), 1.0F, 1.0F);
            g.fill(x + 166, y + 28 + py, x + 184, y + 30 + py, 0xFF000000 | shade);
        }
        // Inverse of the updatePicker mapping, placing the crosshair on the current saturation and
        // brightness.
        int cx = x + 12 + Math.round(saturation * (SV_SIZE - 1));
        int cy = y + 28 + Math.round((1.0F - brightness) * (SV_SIZE - 1));
        g.fill(cx - 4, cy - 1, cx + 5, cy + 2, 0xFF000000);
        g.fill(cx - 1, cy - 4, cx + 2, cy + 5, 0xFF000000);
        g.fill(cx - 3, cy, cx + 4, cy + 1, 0xFFFFFFFF);
        g.fill(cx, cy - 3, cx + 1, cy + 4, 0xFFFFFFFF);
        int hy = y + 28 + Math.round(hue * (SV_SIZE - 1));
        g.fill(x + 163, hy - 2, x + 188, hy + 3, 0xFF121212);
        g.fill(x + 166, hy - 1, x + 184, hy + 2, 0xFFEEEEEE);
        g.drawString(font, "Preview", x + 193, y + 34, 0xFFF4E2CD, false);
        g.fill(x + 194, y + 51, x + 238, y + 95, 0xFF111111);
        g.fill(x + 196, y + 53, x + 236, y + 93, 0xFF000000 | color);
        g.drawString(font, "Drag to", x + 192, y + 109, 0xFFDDE0E0, false);
        g.drawString(font, "choose", x + 192, y + 122, 0xFFDDE0E0, false);
        g.drawString(font, "shade", x + 192, y + 135, 0xFFDDE0E0, false);
        g.drawString(font, "Pick any color with the mouse", x + 12, y + 182, 0xFFD9E5E8, false);
        pickerButton(g, x + 12, y + 203, 105, 25, "Cancel", false);
        pickerButton(g, x + 133, y + 203, 105, 25, "Use color", true);
    }

    private void pickerButton(GuiGraphics g, int x, int y, int w, int h, String label, boolean primary) {
        g.fill(x, y, x + w, y + h, primary ? 0xFF536F62 : 0xFF4D5358);
        g.fill(x + 1, y + 1, x + w - 1, y + h - 1, primary ? 0xFF638873 : 0xFF636A70);
        g.drawCenteredString(font, label, x + w / 2, y + 8, 0xFFFAFAFA);
    }

    /**
     * Must run before ink is mutated. A new edit clears redo, since those states no longer follow
     * from it.
     */
    private void remember() {
        undo.addLast(ink.clone());
        if (undo.size() > 24) undo.removeFirst();
        redo.clear();
    }

    /**
     * Moves one step between the stacks: the current ink goes onto `to`, then the newest snapshot
     * from `from` replaces it. An empty `from` does nothing.
     */
    private void history(Deque<int[]> from, Deque<int[]> to) {
        if (from.isEmpty()) return;
        to.addLast(ink.clone());
        if (to.size() > 24) to.removeFirst();
        // Copies into the existing array because ink is final and shared with every other method.
        System.arraycopy(from.removeLast(), 0, ink, 0, ink.length);
    }

    private boolean onCanvas(double mx, double my) {
        return mx >= left && mx < left + canvasW * scale && my >= top && my < top + canvasH * scale;
    }

    /**
     * Converts screen coordinates to a cell index, clamped into the grid. With scale 11, mx - left
     * = 50 gives x = 4.
     */
    private int point(double mx, double my) {
        int x = Math.max(0, Math.min(canvasW - 1, (int)((mx - left) / scale)));
        int y = Math.max(0, Math.min(canvasH - 1, (int)((my - top) / scale)));
        return x + y * canvasW;
    }

    @Override
    public boolean mouseClicked(double mx, double my, int button) {
        if (showColorPicker) return pickerClick(mx, my, button);
        if (onCanvas(mx, my) && (button == 0 || button == 1)) {
            int p = point(mx, my);
            // Right-click samples with any tool. A cell whose alpha byte is zero is not picked.
            if (button == 1 || tool == Tool.PICKER) {
                int pixel = at(p);
                if (pixel >>> 24 != 0) selectColor(pixel);
                return true;
            }
            if (tool == Tool.FILL || tool == Tool.CUT_FILL) {
                int target = at(p);
                int replacement = tool == Tool.CUT_FILL ? ArtworkPixels.TRANSPARENT : ArtworkPixels.rgba(color);
                // A fill that would change nothing records no undo snapshot.
                if (target != replacement) {
                    remember();
                    fill(p, target, replacement);
                }
                return true;
            }
            // One snapshot per stroke, taken on press, so a whole drag undoes in one step.
            remember();
            dragging = true;
            lastPoint = p;
            dab(p);
            return true;
        }
        // Swatches sit 27 px apart in 6 columns and 19 px apart in 2 rows from top+171, and clicks
        // in the gaps count for the swatch to the left or above. For example, mx = controls+60 and
        // my = top+190 give col 2, row 1, swatch 8.
        if (button == 0 && mx >= controls && mx < controls + 159 && my >= top + 171 && my < top + 205) {
            int col = (int)(mx - controls) / 27;
            int row = (int)(my - top - 171.0) / 19;
            int sw = row * 6 + col;
            if (col >= 0 && col < 6 && row >= 0 && row < 2 && sw < SWATCHES.length) {
                selectColor(SWATCHES[sw]);
                return true;
            }
        }
        return super.mouseClicked(mx, my, button);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int button, double dx, double dy) {
        if (showColorPicker) {
            if (pickerDrag != PickerDrag.NONE && button == 0) updatePicker(mx, my, pickerDrag);
            return true;
        }
        if (!dragging || button != 0) return super.mouseDragged(mx, my, button, dx, dy);
        // Moves outside the canvas are swallowed and keep lastPoint, so re-entering draws a line
        // from the last cell inside.
        if (!onCanvas(mx, my)) return true;
        int next = point(mx, my);
        int x0 = lastPoint % canvasW;
        int y0 = lastPoint / canvasW;
        int x1 = next % canvasW;
        int y1 = next / canvasW;
        int sx = x0 < x1 ? 1 : -1;
        int sy = y0 < y1 ? 1 : -1;
        int ddx = Math.abs(x1 - x0);
        // Negative dy form of Bresenham, which handles every direction with the two steps below.
        int ddy = -Math.abs(y1 - y0);
        int err = ddx + ddy;
        // Bresenham line from the last point so fast strokes leave no gaps
        while (true) {
            dab(x0 + y0 * canvasW);
            if (x0 == x1 && y0 == y1) break;
            int e = 2 * err;
            if (e >= ddy) { err += ddy; x0 += sx; }
            if (e <= ddx) { err += ddx; y0 += sy; }
        }
        lastPoint = next;
        return true;
    }

    @Override
    public boolean mouseReleased(double mx, double my, int button) {
        if (showColorPicker) {
            pickerDrag = PickerDrag.NONE;
            return true;
        }
        // Ends the stroke. Release events from other buttons go to the base screen.
        if (button == 0 && dragging) {
            dragging = false;
            lastPoint = -1;
            return true;
        }
        return super.mouseReleased(mx, my, button);
    }

    private void dab(int p) {
        int cx = p % canvasW;
        int cy = p / canvasW;
        // The square spans cx-r to cx+brush-1-r. Brush 4 gives r = 1, so it covers cx-1..cx+2,
        // which is four columns; an even size leans right and down. The loops clip it at the grid
        // edges.
        int r = (brush - 1) / 2;
        // Erasing sets EMPTY_INK when a reference exists, revealing it, and paper otherwise. Cut
        // out writes transparency, and the pencil writes the chosen colour.
        int value = tool == Tool.ERASER ? hasReference ? EMPTY_INK : ArtworkPixels.PAPER : tool == Tool.CUTOUT ? ArtworkPixels.TRANSPARENT : ArtworkPixels.rgba(color);
        for (int y = Math.max(0, cy - r); y <= Math.min(canvasH - 1, cy + brush - 1 - r); y++) {
            for (int x = Math.max(0, cx - r); x <= Math.min(canvasW - 1, cx + brush - 1 - r); x++) {
                ink[x + y * canvasW] = value;
            }
        }
    }

    /**
     * Breadth-first flood over the four neighbours. Cells are marked when queued, so each index
     * enters the queue at most once and a queue of ink.length cannot overflow. Spread stops at any
     * cell whose resolved value differs from target, with alpha included in the comparison.
     */
    private void fill(int start, int target, int replacement) {
        int[] queue = new int[ink.length];
        boolean[] visited = new boolean[ink.length];
        int head = 0, tail = 0;
        queue[tail++] = start;
        visited[start] = true;
        while (head < tail) {
            int p = queue[head++];
            int x = p % canvasW, y = p / canvasW;
            // Painted cells equal replacement, which differs from target, so they never match
            // again.
            if (at(p) != target) continue;
            ink[p] = replacement;
            if (x > 0 && !visited[p - 1]) { visited[p - 1] = true; queue[tail++] = p - 1; }
            if (x < canvasW - 1 && !visited[p + 1]) { visited[p + 1] = true; queue[tail++] = p + 1; }
            if (y > 0 && !visited[p - canvasW]) { visited[p - canvasW] = true; queue[tail++] = p - canvasW; }
            if (y < canvasH - 1 && !visited[p + canvasW]) { visited[p + canvasW] = true; queue[tail++] = p + canvasW; }
        }
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (showColorPicker) {
            // Escape cancels the picker and restores the earlier colour instead of closing the
            // screen, and every other key is swallowed.
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) dismissColorPicker(false);
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, width, height, 0xCC000000);
        g.fill(left - 9, top - 24, controls + 169, top + Math.max(294, canvasH * scale + 60), 0xFF242A30);
        // Widgets are drawn before the canvas, and the picker is drawn last so it covers
        // everything.
        super.render(g, mouseX, mouseY, partialTick);
        g.drawString(font, "Original RGB canvas  •  " + widthBlocks + " × " + heightBlocks + " blocks", left, top - 17, 0xFFFFE0AA, false);
        g.fill(left - 2, top - 2, left + canvasW * scale + 2, top + canvasH * scale + 2, 0xFF97734E);
        // Clips drawing to the canvas rectangle.
        g.enableScissor(left, top, left + canvasW * scale, top + canvasH * scale);
        // Each row is drawn as runs of equal adjacent pixels, one fill per run instead of one per
        // pixel.
        for (int y = 0; y < canvasH; y++) {
            for (int x = 0; x < canvasW; ) {
                int pixel = at(x + y * canvasW);
                int end = x + 1;
                while (end < canvasW && at(end + y * canvasW) == pixel) end++;
                // An 8 px checkerboard under each run, one cell at a time, shows through
                // transparent and partly transparent pixels.
                for (int cell = x; cell < end; cell = cell / 8 * 8 + 8) {
                    // Shade alternates with the parity of the 8-pixel block column plus block row.
                    int shade = (((cell / 8) + (y / 8)) & 1) == 0 ? 0xFFB6BEC5 : 0xFF84929B;
                    // Each piece ends at the next multiple of 8 or at the run's end, so a run from
                    // 5 to 19 gives pieces 5–8, 8–16 and 16–19.
                    g.fill(left + cell * scale, top + y * scale, left + Math.min(end, cell / 8 * 8 + 8) * scale, top + (y + 1) * scale, 0xFF000000 | (shade & 0xFFFFFF));
                }
                // Pixels with zero alpha are skipped, leaving only the checkerboard.
                if (pixel >>> 24 != 0) g.fill(left + x * scale, top + y * scale, left + end * scale, top + (y + 1) * scale, pixel);
                x = end;
            }
        }
        g.disableScissor();
        g.drawString(font, "Tool: " + tool.name().toLowerCase(Locale.ROOT), controls, top + 101, 0xFFF3DDC8, false);
        g.drawString(font, "Brush: " + brush + " px", controls + 97, top + 101, 0xFFF3DDC8, false);
        g.drawString(font, "Selected color", controls, top + 119, 0xFFF3DDC8, false);
        g.fill(controls + 125, top + 113, controls + 158, top + 127, ArtworkPixels.rgba(color));
        for (int i = 0; i < SWATCHES.length; i++) {
            int x = controls + i % 6 * 27;
            int y = top + 171 + i / 6 * 19;
            g.fill(x, y, x + 23, y + 15, ArtworkPixels.rgba(SWATCHES[i]));
        }
        // Matches the eraser value chosen in dab.
        g.drawString(font, hasReference ? "Eraser reveals captured artwork" : "Eraser restores paper",
            left, top + canvasH * scale + 5, 0xFFCDD9D5, false);
        g.drawString(font, "Cut out makes transparent pixels", left, top + canvasH * scale + 16, 0xFFCDD9D5, false);
        if (showColorPicker) renderColorPicker(g);
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
