// Stand-in for Minecraft 1.21.1's DataComponentType: a typed key for item stack data, with its NBT form when saved.
package net.minecraft.core.component;

import java.util.function.BiConsumer;
import java.util.function.Function;

import net.minecraft.nbt.CompoundTag;

public final class DataComponentType<T> {
    private final String name;
    private final BiConsumer<CompoundTag, T> writer;
    private final Function<CompoundTag, T> reader;

    /** writer/reader store the value under this component's name in a parent tag; null for unsaved data. */
    public DataComponentType(String name, BiConsumer<CompoundTag, T> writer, Function<CompoundTag, T> reader) {
        this.name = name;
        this.writer = writer;
        this.reader = reader;
    }

    public String name() { return name; }
    public boolean isPersistent() { return writer != null; }

    @SuppressWarnings("unchecked")
    public void write(CompoundTag parent, Object value) { writer.accept(parent, (T) value); }

    public T read(CompoundTag parent) { return reader.apply(parent); }

    @Override public String toString() { return name; }
}
