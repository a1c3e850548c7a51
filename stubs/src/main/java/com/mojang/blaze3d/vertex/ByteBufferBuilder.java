// Stand-in for Minecraft 1.21.1's ByteBufferBuilder: the memory behind a buffer source (vertices are recorded as objects instead).
package com.mojang.blaze3d.vertex;

public class ByteBufferBuilder implements AutoCloseable {
    private final int capacity;

    public ByteBufferBuilder(int capacity) { this.capacity = capacity; }

    @Override
    public void close() { }
}
