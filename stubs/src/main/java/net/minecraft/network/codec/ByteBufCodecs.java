// Stand-in for Minecraft 1.21.1's ByteBufCodecs: stream codecs for plain values over a netty ByteBuf.
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    private static final int MAX_STRING_CHARS = 32767;

    private ByteBufCodecs() {}

    public static final StreamCodec<ByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override public Integer decode(ByteBuf buf) { return FriendlyByteBuf.readVarInt(buf); }
        @Override public void encode(ByteBuf buf, Integer value) { FriendlyByteBuf.writeVarInt(buf, value); }
    };

    /** A varint byte count, then UTF-8 bytes; at most 32767 characters. */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override
        public String decode(ByteBuf buf) {
            int length = FriendlyByteBuf.readVarInt(buf);
            // Limits fail with IllegalArgumentException here, in strings and byte arrays alike,
            // where Minecraft's codecs throw netty's DecoderException or EncoderException.
            if (length < 0 || length > MAX_STRING_CHARS * 3) throw new IllegalArgumentException("String of " + length + " bytes is too long");
            if (length > buf.readableBytes()) throw new IllegalArgumentException("String of " + length + " bytes, only " + buf.readableBytes() + " left");
            String s = buf.toString(buf.readerIndex(), length, StandardCharsets.UTF_8);
            buf.skipBytes(length);
            if (s.length() > MAX_STRING_CHARS) throw new IllegalArgumentException("String of " + s.length() + " chars is too long");
            return s;
        }

        @Override
        public void encode(ByteBuf buf, String value) {
            if (value.length() > MAX_STRING_CHARS) throw new IllegalArgumentException("String of " + value.length() + " chars is too long");
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            FriendlyByteBuf.writeVarInt(buf, bytes.length);
            buf.writeBytes(bytes);
        }
    };

    /** A varint length, then the bytes; reading refuses more than maxSize. */
    public static StreamCodec<ByteBuf, byte[]> byteArray(int maxSize) {
        return new StreamCodec<>() {
            @Override
            public byte[] decode(ByteBuf buf) {
                int length = FriendlyByteBuf.readVarInt(buf);
                if (length < 0 || length > maxSize) throw new IllegalArgumentException("Byte array of " + length + " exceeds " + maxSize);
                if (length > buf.readableBytes()) throw new IllegalArgumentException("Byte array of " + length + ", only " + buf.readableBytes() + " left");
                byte[] out = new byte[length];
                buf.readBytes(out);
                return out;
            }

            @Override
            public void encode(ByteBuf buf, byte[] value) {
                if (value.length > maxSize) throw new IllegalArgumentException("Byte array of " + value.length + " exceeds " + maxSize);
                FriendlyByteBuf.writeVarInt(buf, value.length);
                buf.writeBytes(value);
            }
        };
    }
}
