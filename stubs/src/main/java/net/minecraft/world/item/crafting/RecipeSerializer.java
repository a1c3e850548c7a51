// Stand-in for Minecraft 1.21.1's RecipeSerializer: makes recipes of one JSON "type" from their data.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

public interface RecipeSerializer<T> {
    /** Reads one recipe file of this type. */
    T fromJson(JsonObject json);
}
