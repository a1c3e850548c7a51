// Stand-in for DataFixerUpper's Codec: reads a value from data JSON (gson); the stand-in only decodes.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

@FunctionalInterface
public interface Codec<A> {
    /** Throws IllegalArgumentException when the JSON does not describe a value. */
    A decode(JsonElement json);

    /** Reads this value from the named field of a JSON object. */
    default MapCodec<A> fieldOf(String name) {
        return (JsonObject object) -> {
            JsonElement field = object.get(name);
            if (field == null) throw new IllegalArgumentException("No key " + name + " in " + object);
            return decode(field);
        };
    }
}
