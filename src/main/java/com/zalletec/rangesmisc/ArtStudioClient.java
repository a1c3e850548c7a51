/*
 * Captures the current game view as the starting image for a painting and opens the canvas editor
 * on it. `begin` records the requested style and canvas size, then hides the GUI. The `tick`
 * handler waits a few client ticks, screenshots the main render target, and turns it into pixels
 * through `paint`. `paint` crops, downsamples, auto-exposes and stylizes the image, and the
 * original hide-GUI setting is restored afterwards. The static fields hold this one pending
 * request, so only one capture can be in flight at a time.
 */
package com.zalletec.rangesmisc;

import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

@EventBusSubscriber(modid = "rangesmisc", value = Dist.CLIENT)
public final class ArtStudioClient {
    private ArtStudioClient() {}

    private static int pending = -1, frames = 0;
    private static int pendingWidth = 1, pendingHeight = 1;
    private static boolean savedHideGui;

    public static void begin(int style, int packedSize) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || pending >= 0) return;
        // width in the upper bits, height in the lowest four bits
        int w = packedSize >> 4, h = packedSize & 15;
        // For example, 0x23 unpacks to 2 blocks wide and 3 tall; sizes outside 1..4 are ignored.
        if (!ArtworkPixels.validSize(w, h)) return;
        // `floorMod` keeps the style index within 0..STYLES.length-1, even for a negative
        // argument.
        pending = Math.floorMod(style, ArtStudio.STYLES.length);
        // `tick` decrements this before checking it, so the capture happens on the fourth tick,
        // after frames have been drawn with the GUI hidden.
        frames = 4;
        pendingWidth = w;
        pendingHeight = h;
        // The player's own setting is saved here and put back by `tick` on success, failure or
        // cancellation.
        savedHideGui = mc.options.hideGui;
        mc.options.hideGui = true;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post e) {
        if (pending < 0) return;
        Minecraft mc = Minecraft.getInstance();
        // If the player or level disappears mid-countdown, the request is dropped without
        // capturing.
        if (mc.player == null || mc.level == null) { mc.options.hideGui = savedHideGui; pending = -1; return; }
        if (--frames > 0) return;
        int style = pending;
        // `pending` is cleared before the capture, so a failing screenshot is reported once rather
        // than retried on every tick.
        pending = -1;
        try (NativeImage image = Screenshot.takeScreenshot(mc.getMainRenderTarget())) {
            int[] pixels = paint(image, style, pendingWidth, pendingHeight);
            mc.setScreen(new ArtCanvasScreen(pixels, "Untitled", pendingWidth, pendingHeight));
            mc.player.displayClientMessage(Component.literal(
                    "Captured " + ArtStudio.STYLES[style] + " — paint over it, then save or sign."), true);
        } catch (Exception error) {
            RangesMisc.LOG.error("Could not capture painting", error);
            mc.player.displayClientMessage(Component.literal("Could not capture the painting: " + error.getMessage()), false);
        } finally {
            mc.options.hideGui = savedHideGui;
        }
    }

    public static void openEditor(byte[] encoded, String title, int width, int height) {
        // A null `encoded` is passed on to the screen as null pixels; bad byte counts or sizes
        // throw in `decode`, and then no screen opens.
        try { Minecraft.getInstance().setScreen(new ArtCanvasScreen(
                encoded == null ? null : ArtworkPixels.decode(encoded, width, height), title, width, height)); }
        catch (IllegalArgumentException e) { RangesMisc.LOG.warn("Invalid painting draft: {}", e.getMessage()); }
    }

    public static void openModePicker() { Minecraft.getInstance().setScreen(new ArtModeScreen()); }

    public static int rgba(int argb) { return argb; }

    /**
     * Returns a row-major array covering 32 pixels per block, with each output pixel averaging a
     * 3x3 grid of screenshot samples.
     */
    public static int[] paint(NativeImage image, int style, int widthBlocks, int heightBlocks) {
        int w = ArtworkPixels.pixelWidth(widthBlocks), h = ArtworkPixels.pixelWidth(heightBlocks);
        int[] base = new int[w * h];
        int iw = image.getWidth(), ih = image.getHeight();
        double aspect = w / (double) h;
        // This crops the centre of the screenshot to the canvas aspect: a 1920x1080 shot for a 2x1
        // canvas (aspect 2) gives cropW 1920 and cropH 960, starting at y=60.
        int cropW = Math.min(iw, Math.max(1, (int) Math.round(ih * aspect)));
        int cropH = Math.min(ih, Math.max(1, (int) Math.round(iw / aspect)));
        int startX = (iw - cropW) / 2, startY = (ih - cropH) / 2;
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) {
            int totalR = 0, totalG = 0, totalB = 0, samples = 0;
            for (int sy = 0; sy < 3; sy++) for (int sx = 0; sx < 3; sx++) {
                int px = Math.min(iw - 1, startX + (int) (((x + (sx + .5) / 3.0) * cropW / w)));
                int py = ScenerySampling.sourceY(startY, cropH, h, y, sy, ih);
                // Red is read from the low byte and blue from bits 16..23, the reverse of the
                // 0xRRGGBB layout built below.
                int raw = image.getPixelRGBA(px, py);
                totalR += raw & 255;
                totalG += (raw >>> 8) & 255;
                totalB += (raw >>> 16) & 255;
                samples++;
            }
            base[x + y * w] = ArtworkPixels.rgba(((totalR / samples) << 16) | ((totalG / samples) << 8) | (totalB / samples));
        }
        base = SceneryExposure.autoExpose(base);
        int[] out = new int[base.length];
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) out[x + y * w] = stylize(base, x, y, w, h, style);
        return out;
    }

    /**
     * Styles 1 and 6 read neighbouring base pixels, which is why `paint` keeps `base` separate
     * from `out`.
     */
    private static int stylize(int[] base, int x, int y, int w, int h, int style) {
        int original = base[x + y * w];
        int r = (original >>> 16) & 255, g = (original >>> 8) & 255, b = original & 255;
        // Weighted luminance, used by styles 3 to 5.
        int avg = (r * 30 + g * 59 + b * 11) / 100;
        switch (style) {
            case 1 -> {
                // This blends a quarter of the pixel with three quarters of its 3x3 cell's centre,
                // then snaps to multiples of 24; pixel red 100 with sample 200 gives 175, then
                // 168.
                int sample = base[Math.min(w - 1, (x / 3) * 3 + 1) + Math.min(h - 1, (y / 3) * 3 + 1) * w];
                r = (r + ((sample >>> 16) & 255) * 3) / 4;
                g = (g + ((sample >>> 8) & 255) * 3) / 4;
                b = (b + (sample & 255) * 3) / 4;
                r = r / 24 * 24;
                g = g / 24 * 24;
                b = b / 24 * 24;
            }
            case 2 -> {
                // Moves each channel three quarters of the way from a fixed colour towards the
                // original.
                r = (r * 3 + 240) / 4;
                g = (g * 3 + 237) / 4;
                b = (b * 3 + 228) / 4;
            }
            case 3 -> {
                // Average 200 maps to 190; the result is clamped to 15..248.
                int grey = Math.min(248, Math.max(15, avg * 3 / 4 + 40));
                r = g = b = grey;
            }
            case 4 -> {
                // Two-tone threshold at luminance 120.
                int v = avg < 120 ? 42 : 245;
                r = v;
                g = v == 42 ? 35 : 237;
                b = v == 42 ? 27 : 220;
            }
            case 5 -> {
                // Tints by luminance alone, and each channel is capped at 255.
                r = Math.min(255, avg * 110 / 100 + 40);
                g = Math.min(255, avg * 84 / 100 + 32);
                b = Math.min(255, avg * 53 / 100 + 22);
            }
            case 6 -> {
                // Takes a whole 4x4 cell from its centre pixel, quantized to steps of 48; the
                // `min` calls keep edge cells in bounds.
                int sample = base[Math.min(w - 1, (x / 4) * 4 + 2) + Math.min(h - 1, (y / 4) * 4 + 2) * w];
                r = ((sample >>> 16) & 255) / 48 * 48;
                g = ((sample >>> 8) & 255) / 48 * 48;
                b = (sample & 255) / 48 * 48;
            }
            // Style 0 and any unlisted index keep the exposed pixel unchanged.
            default -> {}
        }
        return ArtworkPixels.rgba((r << 16) | (g << 8) | b);
    }
}
