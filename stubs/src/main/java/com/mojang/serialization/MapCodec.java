// Stand-in for DataFixerUpper's MapCodec: reads a value from the fields of a JSON object (gson).
package com.mojang.serialization;

import java.util.function.Function;

import com.google.gson.JsonObject;
import com.mojang.serialization.codecs.RecordCodecBuilder;

@FunctionalInterface
public interface MapCodec<A> {
    /** Throws IllegalArgumentException when a field is missing or wrong. */
    A decode(JsonObject object);

    /** A codec that reads nothing and gives a fresh value. */
    static <A> MapCodec<A> unit(java.util.function.Supplier<A> value) { return object -> value.get(); }

    /** This field as one part of a record codec; the getter names the record component it fills. */
    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return RecordCodecBuilder.of(getter, this); }
}
