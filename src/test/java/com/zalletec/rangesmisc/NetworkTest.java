/*
 * Sends each payload record through its stream codec and back, then compares the result with what
 * went in. It then passes actions straight to Network.handle for the shared test player and checks
 * that only the known, well-formed one changes the stored paint colour.
 */
package com.zalletec.rangesmisc;

import static org.junit.jupiter.api.Assertions.*;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.server.level.ServerPlayer;

/** S3: the payloads travel through their codecs and Network.handle routes the actions it knows. */
class NetworkTest {
    /**
     * Encodes and decodes in one buffer and requires the buffer to be empty afterwards, so a codec
     * that writes bytes its decoder never reads fails here.
     */
    private static <T> T trip(StreamCodec<ByteBuf, T> codec, T value) {
        ByteBuf buf = Unpooled.buffer();
        codec.encode(buf, value);
        T read = codec.decode(buf);
        assertEquals(0, buf.readableBytes());
        return read;
    }

    @Test
    void payloadsSurviveTheirCodecsAndActionsAreRouted() {
        var action = new Network.Action(31, 7, new BlockPos(-3, 70, 12), "x|y");
        assertEquals(action, trip(Network.Action.CODEC, action));
        assertEquals(new Network.Sync(6, 2, -1, "Day 1 | A: hi"), trip(Network.Sync.CODEC, new Network.Sync(6, 2, -1, "Day 1 | A: hi")));
        assertEquals(new Network.FrameEdit(0, 3, 11, 23), trip(Network.FrameEdit.CODEC, new Network.FrameEdit(0, 3, 11, 23)));
        assertEquals(new Network.FrameRotate(8, 17), trip(Network.FrameRotate.CODEC, new Network.FrameRotate(8, 17)));
        // The pixel records hold byte arrays, and record equality compares arrays by reference, so
        // their fields are checked one by one instead.
        var pixels = trip(Network.PaintingPixels.CODEC, new Network.PaintingPixels(new byte[] {1, 2, 3}, "Hills", 32, 16, 1));
        assertArrayEquals(new byte[] {1, 2, 3}, pixels.pixels());
        assertEquals("Hills 32x16 1", pixels.title() + " " + pixels.width() + "x" + pixels.height() + " " + pixels.sign());
        var draft = trip(Network.PaintingDraft.CODEC, new Network.PaintingDraft(new byte[65536], "Big", 128, 128));
        assertEquals(65536, draft.pixels().length);
        // 65536 bytes pass and 65537 must throw, so the codec caps the pixel array at 65536 bytes.
        assertThrows(RuntimeException.class, () -> trip(Network.PaintingPixels.CODEC, new Network.PaintingPixels(new byte[65537], "", 1, 1, 0)));

        ServerPlayer p = TestGame.PLAYER;
        Network.handle(p, new Network.Action(3, 5, BlockPos.ZERO, ""));
        assertEquals(5, p.getPersistentData().getInt("rm_paint_color"));
        // Neither a 401-character text nor the unknown action 99 may change the colour that was
        // set to 5 just before.
        Network.handle(p, new Network.Action(3, 9, BlockPos.ZERO, "x".repeat(401)));
        Network.handle(p, new Network.Action(99, 9, BlockPos.ZERO, ""));
        assertEquals(5, p.getPersistentData().getInt("rm_paint_color"));
    }
}
