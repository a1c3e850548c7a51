// Stand-in for NeoForge 21.1's BiomeModifier: data-driven change to biomes, applied phase by phase.
package net.neoforged.neoforge.common.world;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;

public interface BiomeModifier {
    /** Called for every biome once per phase, in Phase order. */
    void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder);

    /** The codec registered in NeoForgeRegistries.BIOME_MODIFIER_SERIALIZERS that reads this modifier. */
    MapCodec<? extends BiomeModifier> codec();

    enum Phase {
        BEFORE_EVERYTHING, ADD, REMOVE, MODIFY, AFTER_EVERYTHING
    }
}
