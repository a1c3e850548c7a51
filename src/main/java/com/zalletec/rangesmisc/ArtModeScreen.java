/*
 * Lets the player choose a painting size and a starting mode, then sends that choice to the server
 * as one action and closes. Width and height each step through 1..MAX_BLOCKS, wrapping from one
 * end to the other. Each step calls rebuildWidgets, so init runs again and the middle label shows
 * the new size.
 */
package com.zalletec.rangesmisc;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ArtModeScreen extends Screen {
    /**
     * Starts at 1×1. The sizes survive rebuildWidgets because it reruns init, not the constructor.
     */
    private int widthBlocks = 1;
    private int heightBlocks = 1;
    public ArtModeScreen() { super(Component.literal("Juniper's Art Studio")); }
    @Override protected void init() {
        int x = width / 2 - 115;
        int y = height / 2 - 95;
        addRenderableWidget(Button.builder(Component.literal("Width -"), b -> {
            // Wraps around: Width - at 1 jumps to MAX_BLOCKS, and Width + at MAX_BLOCKS returns to
            // 1.
            widthBlocks = widthBlocks == 1 ? ArtworkPixels.MAX_BLOCKS : widthBlocks - 1;
            rebuildWidgets();
        }).bounds(x, y + 30, 70, 22).build());
        // Label only. Its action does nothing, and its text is fixed when init builds it.
        addRenderableWidget(Button.builder(Component.literal(widthBlocks + " × " + heightBlocks + " blocks"), b -> { })
            .bounds(x + 72, y + 30, 85, 22).build());
        addRenderableWidget(Button.builder(Component.literal("Width +"), b -> {
            widthBlocks = widthBlocks == ArtworkPixels.MAX_BLOCKS ? 1 : widthBlocks + 1;
            rebuildWidgets();
        }).bounds(x + 159, y + 30, 70, 22).build());
        addRenderableWidget(Button.builder(Component.literal("Height -"), b -> {
            heightBlocks = heightBlocks == 1 ? ArtworkPixels.MAX_BLOCKS : heightBlocks - 1;
            rebuildWidgets();
        }).bounds(x, y + 57, 112, 20).build());
        addRenderableWidget(Button.builder(Component.literal("Height +"), b -> {
            heightBlocks = heightBlocks == ArtworkPixels.MAX_BLOCKS ? 1 : heightBlocks + 1;
            rebuildWidgets();
        }).bounds(x + 117, y + 57, 112, 20).build());
        // Codes 40, 41 and 42 pick blank, capture and continue, and are sent unchanged to the
        // server.
        addRenderableWidget(Button.builder(Component.literal("New blank canvas"), b -> choose(40)).bounds(x, y + 86, 229, 23).build());
        addRenderableWidget(Button.builder(Component.literal("Capture scenery onto canvas"), b -> choose(41)).bounds(x, y + 114, 229, 23).build());
        addRenderableWidget(Button.builder(Component.literal("Continue held unsigned canvas"), b -> choose(42)).bounds(x, y + 142, 229, 23).build());
        addRenderableWidget(Button.builder(Component.literal("Close"), b -> onClose()).bounds(x + 53, y + 170, 123, 20).build());
    }
    /**
     * Sends the command with the packed size, a zero position and empty text. For example, 3 wide
     * and 2 high packs to 3 << 4 | 2 = 50.
     */
    private void choose(int command) {
        // Width in the high nibble, height in the low nibble
        PacketDistributor.sendToServer(
            new Network.Action(command, widthBlocks << 4 | heightBlocks, BlockPos.ZERO, ""));
        onClose();
    }
    @Override public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Same y as in init, so the two text lines sit above the size buttons.
        int y = height / 2 - 95;
        graphics.drawCenteredString(font, "Original paintings, not maps", width / 2, y + 3, 0xFFFFE1B3);
        graphics.drawCenteredString(font, "32 RGB pixels per block · choose up to 4 × 4", width / 2, y + 17, 0xFFC6D9DD);
    }
    @Override public boolean isPauseScreen() { return false; }
}
