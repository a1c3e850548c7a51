// Stand-in for Minecraft 1.21.1's MultiBufferSource: hands out a vertex buffer per render type; ending a batch "draws" it through RenderSystem.
package net.minecraft.client.renderer;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SequencedMap;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    static BufferSource immediate(ByteBufferBuilder buffer) { return new BufferSource(buffer, new LinkedHashMap<>()); }

    static BufferSource immediateWithBuffers(SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers, ByteBufferBuilder sharedBuffer) {
        return new BufferSource(sharedBuffer, fixedBuffers);
    }

    class BufferSource implements MultiBufferSource {
        protected final ByteBufferBuilder sharedBuffer;
        protected final SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers;
        private final Map<RenderType, BufferBuilder> building = new LinkedHashMap<>();
        private RenderType sharedType;

        protected BufferSource(ByteBufferBuilder sharedBuffer, SequencedMap<RenderType, ByteBufferBuilder> fixedBuffers) {
            this.sharedBuffer = sharedBuffer;
            this.fixedBuffers = fixedBuffers;
        }

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            if (!fixedBuffers.containsKey(type)) {
                // Types without a fixed buffer share one, so asking for another type ends the shared batch.
                if (sharedType != null && sharedType != type) endBatch(sharedType);
                sharedType = type;
            }
            // Unlike the game, this stub keeps adding to a started buffer even for types that
            // cannot merge geometry, and it never writes into the byte buffers it was given.
            return building.computeIfAbsent(type, t -> new BufferBuilder());
        }

        public void endBatch() {
            // Batches end in the order they were started, whereas the game ends the shared type
            // first and then the fixed buffers in map order.
            for (RenderType type : new ArrayList<>(building.keySet())) endBatch(type);
        }

        public void endBatch(RenderType type) {
            if (type == sharedType) sharedType = null;
            BufferBuilder buffer = building.remove(type);
            if (buffer != null && !buffer.vertices.isEmpty()) RenderSystem.draw(type, buffer);
        }
    }
}
