// Stand-in for Minecraft 1.21.1's GuiGraphics: draws fills, fixed-width text and item placeholders into an ARGB image.
package net.minecraft.client.gui;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import javax.imageio.ImageIO;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;

/**
 * Rasterises GUI calls on the CPU into an in-memory ARGB BufferedImage and also records each drawn
 * string and non-empty item in texts and items, unlike Minecraft, which batches vertices for the
 * GPU.
 */
public class GuiGraphics {
    /** What was written and where (screen coordinates), so a test can read a screen without looking at pixels. */
    public record Text(String text, int x, int y, int color) { }
    public record Item(ItemStack stack, int x, int y, int size) { }

    public final List<Text> texts = new ArrayList<>();
    public final List<Item> items = new ArrayList<>();
    private final BufferedImage image;
    private final int[] pixels;
    private final int width, height;
    private final PoseStack pose = new PoseStack();
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private Graphics2D awt;
    private boolean noFonts;

    public GuiGraphics(int width, int height) {
        this.width = width;
        this.height = height;
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
    }

    public int guiWidth() { return width; }

    public int guiHeight() { return height; }

    public PoseStack pose() { return pose; }

    public BufferedImage image() { return image; }

    public int getPixel(int x, int y) { return pixels[x + y * width]; }

    public void save(Path file) throws IOException {
        if (file.getParent() != null) Files.createDirectories(file.getParent());
        ImageIO.write(image, "png", file.toFile());
    }

    /**
     * Positions go through the pose matrix and are rounded to whole pixels, so fills and scissors
     * stay axis-aligned boxes even under a rotated pose, unlike the game, which transforms each
     * vertex of a quad.
     */
    private int[] at(float x, float y) {
        Vector3f v = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        return new int[]{Math.round(v.x), Math.round(v.y)};
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        int[] a = at(x1, y1), b = at(x2, y2);
        fillScreen(Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]), color);
    }

    private void fillScreen(int x1, int y1, int x2, int y2, int color) {
        int[] clip = scissors.isEmpty() ? new int[]{0, 0, width, height} : scissors.peek();
        x1 = Math.max(x1, Math.max(0, clip[0]));
        y1 = Math.max(y1, Math.max(0, clip[1]));
        x2 = Math.min(x2, Math.min(width, clip[2]));
        y2 = Math.min(y2, Math.min(height, clip[3]));
        int alpha = color >>> 24;
        if (alpha == 0) return;
        for (int y = y1; y < y2; y++) for (int x = x1; x < x2; x++) {
            int i = x + y * width;
            pixels[i] = alpha == 255 ? color : blend(pixels[i], color, alpha);
        }
    }

    private static int blend(int dst, int src, int a) {
        int outA = a + (dst >>> 24) * (255 - a) / 255;
        int r = ((src >> 16 & 255) * a + (dst >> 16 & 255) * (255 - a)) / 255;
        int g = ((src >> 8 & 255) * a + (dst >> 8 & 255) * (255 - a)) / 255;
        int b = ((src & 255) * a + (dst & 255) * (255 - a)) / 255;
        return outA << 24 | r << 16 | g << 8 | b;
    }

    public int drawString(Font font, String text, int x, int y, int color) { return drawString(font, text, x, y, color, true); }

    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.getString(), x, y, color, shadow);
    }

    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return drawString(font, text.text(), x, y, color, shadow);
    }

    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) {
        // Text colours without alpha are drawn opaque.
        if ((color & 0xFC000000) == 0) color |= 0xFF000000;
        int[] p = at(x, y);
        texts.add(new Text(text, p[0], p[1], color));
        if (shadow) glyphs(text, p[0] + 1, p[1] + 1, color & 0xFF000000 | (color & 0xFCFCFC) >> 2);
        glyphs(text, p[0], p[1], color);
        return x + font.width(text) + (shadow ? 1 : 0);
    }

    public void drawCenteredString(Font font, String text, int x, int y, int color) {
        drawString(font, text, x - font.width(text) / 2, y, color);
    }

    public void drawCenteredString(Font font, Component text, int x, int y, int color) {
        drawCenteredString(font, text.getString(), x, y, color);
    }

    /** Each character sits in its own 6-pixel cell; drawn with the JDK's monospaced font, or as blocks where it has none. */
    private void glyphs(String text, int x, int y, int color) {
        int[] cps = text.codePoints().toArray();
        if (!noFonts) try {
            if (awt == null) {
                awt = image.createGraphics();
                awt.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 9));
            }
            int[] clip = scissors.isEmpty() ? null : scissors.peek();
            awt.setClip(clip == null ? null : new Rectangle(clip[0], clip[1], clip[2] - clip[0], clip[3] - clip[1]));
            awt.setColor(new java.awt.Color(color, true));
            for (int i = 0; i < cps.length; i++) awt.drawString(new String(cps, i, 1), x + i * Font.CHAR_WIDTH, y + 7);
            return;
        } catch (RuntimeException | Error e) {
            noFonts = true;
        }
        for (int i = 0; i < cps.length; i++)
            if (!Character.isWhitespace(cps[i])) fillScreen(x + i * Font.CHAR_WIDTH, y, x + i * Font.CHAR_WIDTH + 5, y + 7, color);
    }

    /** An item is shown as a 16x16 placeholder tile coloured from its item's name. */
    public void renderItem(ItemStack stack, int x, int y) {
        if (stack.isEmpty()) return;
        int[] a = at(x, y), b = at(x + 16, y + 16);
        items.add(new Item(stack.copy(), a[0], a[1], b[0] - a[0]));
        int tint = String.valueOf(BuiltInRegistries.ITEM.getKey(stack.getItem())).hashCode() & 0x7F7F7F | 0xFF404040;
        fillScreen(a[0], a[1], b[0], b[1], 0xFF000000);
        fillScreen(a[0] + 1, a[1] + 1, b[0] - 1, b[1] - 1, tint);
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] a = at(x1, y1), b = at(x2, y2);
        int[] box = {a[0], a[1], b[0], b[1]};
        int[] outer = scissors.peek();
        if (outer != null) box = new int[]{Math.max(box[0], outer[0]), Math.max(box[1], outer[1]), Math.min(box[2], outer[2]), Math.min(box[3], outer[3])};
        scissors.push(box);
    }

    public void disableScissor() {
        if (scissors.isEmpty()) throw new IllegalStateException("Scissor stack underflow");
        scissors.pop();
    }
}
