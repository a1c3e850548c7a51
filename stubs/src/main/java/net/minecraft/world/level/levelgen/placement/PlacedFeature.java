// Stand-in for Minecraft 1.21.1's PlacedFeature: a feature placed in world generation, read from data by id.
package net.minecraft.world.level.levelgen.placement;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public record PlacedFeature(ResourceLocation id) {
    /** One placed-feature id or a list of them, each looked up in the placed-feature registry. */
    public static final Codec<HolderSet<PlacedFeature>> LIST_CODEC = json -> {
        List<Holder<PlacedFeature>> out = new ArrayList<>();
        for (JsonElement e : json.isJsonArray() ? json.getAsJsonArray().asList() : List.of(json)) {
            ResourceLocation id = ResourceLocation.parse(e.getAsString());
            out.add(BuiltInRegistries.PLACED_FEATURE.getHolder(ResourceKey.create(Registries.PLACED_FEATURE, id))
                    .orElseThrow(() -> new IllegalArgumentException("Unknown placed feature " + id)));
        }
        return HolderSet.direct(out);
    };
}
