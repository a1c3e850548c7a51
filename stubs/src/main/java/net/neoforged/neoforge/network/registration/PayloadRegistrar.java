// Stand-in for NeoForge 21.1's PayloadRegistrar: records each payload's codec, handler and direction.
package net.neoforged.neoforge.network.registration;

import java.util.Map;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class PayloadRegistrar {
    private final String version;
    private final Map<ResourceLocation, Entry<?>> payloads;

    public PayloadRegistrar(String version, Map<ResourceLocation, Entry<?>> payloads) {
        this.version = version;
        this.payloads = payloads;
    }

    /**
     * NeoForge takes a StreamCodec over RegistryFriendlyByteBuf here. This stub asks for a codec
     * over plain ByteBuf, so a codec that needs registry access, such as one for item stacks, does
     * not fit.
     */
    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Entry<>(type, codec, handler, true, version));
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        return add(new Entry<>(type, codec, handler, false, version));
    }

    private PayloadRegistrar add(Entry<?> entry) {
        if (payloads.putIfAbsent(entry.type().id(), entry) != null) throw new IllegalStateException("Payload registered twice: " + entry.type().id());
        return this;
    }

    /** One registered payload; toServer tells its direction. */
    public record Entry<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec,
            IPayloadHandler<T> handler, boolean toServer, String version) {
        /** Writes the payload through its codec into a fresh buffer and reads it back, as the other side would. */
        @SuppressWarnings("unchecked")
        public T transfer(CustomPacketPayload payload) {
            // A plain unpooled ByteBuf has none of the registry access that the game's
            // RegistryFriendlyByteBuf carries.
            ByteBuf buf = Unpooled.buffer();
            codec.encode(buf, (T) payload);
            T read = codec.decode(buf);
            if (buf.isReadable()) throw new IllegalStateException(buf.readableBytes() + " bytes left after reading " + type.id());
            return read;
        }

        @SuppressWarnings("unchecked")
        public void handle(CustomPacketPayload payload, IPayloadContext context) { handler.handle((T) payload, context); }
    }
}
