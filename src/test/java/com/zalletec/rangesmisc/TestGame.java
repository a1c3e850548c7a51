package com.zalletec.rangesmisc;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;

import standin.Host;

/**
 * The one game the tests share: the stand-in host with this mod loaded, a server and a client, and the
 * client's player (an operator). Each test class works in its own area so their blocks and entities
 * stay apart.
 */
final class TestGame {
    static final Host HOST = start();
    /** The player whose client runs in this process. */
    static final ServerPlayer PLAYER = join("Dev", true);

    private TestGame() {}

    private static Host start() {
        try {
            return Host.start(Files.createTempDirectory("rangesmisc-game"), true);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A player joined and ticked once. */
    static ServerPlayer join(String name, boolean operator) {
        ServerPlayer p = HOST.join(name, operator);
        HOST.tick();
        return p;
    }

    /** The origin of test area n: 1000 blocks apart along x, on a stone floor at y 63. */
    static BlockPos area(int n) {
        BlockPos origin = new BlockPos(n * 1000, 64, 0);
        for (int x = -8; x <= 8; x++) for (int z = -8; z <= 8; z++) HOST.server.overworld().setBlock(origin.offset(x, -1, z), Blocks.STONE.defaultBlockState(), 3);
        return origin;
    }

    /** Puts the player at pos in survival with nothing in hand, no menu or screen open and no messages. */
    static ServerPlayer fresh(ServerPlayer p, BlockPos pos) {
        p.closeContainer();
        p.getInventory().clearContent();
        p.setGameMode(GameType.SURVIVAL);
        p.setShiftKeyDown(false);
        p.teleportTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        p.messages.clear();
        HOST.tick();
        if (p == PLAYER && HOST.minecraft.screen != null) HOST.minecraft.setScreen(null);
        return p;
    }

    /** Whether the screen drew text in its own colour, not covered by anything drawn after it. */
    static boolean shown(GuiGraphics g, String text) {
        GuiGraphics.Text t = g.texts.stream().filter(x -> x.text().equals(text)).findFirst().orElseThrow();
        for (int y = t.y(); y < t.y() + 9; y++) for (int x = t.x(); x < t.x() + text.length() * Font.CHAR_WIDTH; x++) if (g.getPixel(x, y) == t.color()) return true;
        return false;
    }

    /** The text of the player's newest message, or "" when none came. */
    static String lastMessage(ServerPlayer p) {
        return p.messages.isEmpty() ? "" : p.messages.get(p.messages.size() - 1).text().getString();
    }
}
