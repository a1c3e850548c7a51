/*
 * Draws a three-line HUD panel with a painting's title, artist, size and signed state while the
 * player looks at it from within 6 blocks.
 */
package com.zalletec.rangesmisc;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.BlockHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

@EventBusSubscriber(modid = "rangesmisc", value = Dist.CLIENT)
public final class PaintingLookOverlay {
    private PaintingLookOverlay() {}

    @SubscribeEvent
    public static void hud(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The 36.0 limit is a squared distance, so the range is 6 blocks. Nothing is drawn while a
        // screen is open or the GUI is hidden.
        if (mc.level == null || mc.player == null || mc.screen != null || mc.options.hideGui || !(mc.hitResult instanceof BlockHitResult hit) || mc.player.distanceToSqr(hit.getLocation()) > 36.0) return;
        // A null result means the looked-at block belongs to no painting.
        WallPainting.CanvasEntity art = WallPainting.findRoot(mc.level, hit.getBlockPos());
        if (art == null) return;

        GuiGraphics g = event.getGuiGraphics();
        String title = art.artTitle();
        String artist = "By " + art.artArtist();
        String detail = art.artWidth() + "×" + art.artHeight() + " · " + (art.artSigned() ? "Signed · Locked" : "Unsigned · Editable");
        int mid = mc.getWindow().getGuiScaledWidth() / 2;
        int y = mc.getWindow().getGuiScaledHeight() - 105;
        int longest = Math.max(mc.font.width(title), Math.max(mc.font.width(artist), mc.font.width(detail)));
        // The half-width is half the widest line plus 12, kept between 75 and 154. A widest line
        // of 100 gives 62, which is raised to 75, and a widest line of 400 gives 212, which is
        // capped at 154.
        int half = Math.min(154, Math.max(75, longest / 2 + 12));
        g.fill(mid - half, y - 7, mid + half, y + 42, 0xD0221C16);
        g.drawCenteredString(mc.font, Component.literal(title), mid, y, 0xFFFFE7BB);
        g.drawCenteredString(mc.font, Component.literal(artist), mid, y + 12, 0xFFE3D8C4);
        // Gold marks a signed painting and green an unsigned one.
        g.drawCenteredString(mc.font, Component.literal(detail), mid, y + 24, art.artSigned() ? 0xFFFFD183 : 0xFFA9DFB1);
    }
}
