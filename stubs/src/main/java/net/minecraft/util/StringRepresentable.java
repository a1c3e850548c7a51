// Stand-in for Minecraft 1.21.1's StringRepresentable: a value with a lowercase name used in ids and data.
package net.minecraft.util;

import java.util.function.Supplier;

import com.mojang.serialization.Codec;

public interface StringRepresentable {
    String getSerializedName();

    /** Reads an enum constant by its serialized name. */
    static <E extends Enum<E> & StringRepresentable> Codec<E> fromEnum(Supplier<E[]> values) {
        return json -> {
            for (E e : values.get()) if (e.getSerializedName().equals(json.getAsString())) return e;
            throw new IllegalArgumentException("Unknown value " + json);
        };
    }
}
