/*
 * A biome modifier, decoded from data through CODEC, that adds a list of placed features to a
 * biome's generation at one decoration step. modify applies only in the ADD phase, only when
 * flowers are enabled, and only to biomes that pass the config block list and then the allow list.
 * matchesAny holds the entry syntax that both lists share.
 */
package com.zalletec.rangesmisc;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.neoforged.neoforge.common.world.BiomeGenerationSettingsBuilder;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

public record FlowerBiomeModifier(
        HolderSet<PlacedFeature> features,
        GenerationStep.Decoration step
) implements BiomeModifier {
    /**
     * Data files supply the feature list under "features" and the decoration step under "step".
     */
    public static final MapCodec<FlowerBiomeModifier> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            PlacedFeature.LIST_CODEC.fieldOf("features").forGetter(FlowerBiomeModifier::features),
            GenerationStep.Decoration.CODEC.fieldOf("step").forGetter(FlowerBiomeModifier::step)
    ).apply(instance, FlowerBiomeModifier::new));

    @Override
    public void modify(Holder<Biome> biome, Phase phase, ModifiableBiomeInfo.BiomeInfo.Builder builder) {
        // Other phases pass through untouched, so the features are added only once; the config
        // flags are read each time modify runs.
        if (phase != Phase.ADD || !Config.FLOWERS_ENABLED.get() || !isAllowed(biome)) {
            return;
        }

        BiomeGenerationSettingsBuilder generation = builder.getGenerationSettings();
        // Every listed feature is added at the same step.
        features.forEach(feature -> generation.addFeature(step, feature));
    }

    /**
     * A block-list match always wins, and a biome matching neither list is rejected, so an empty
     * allow list adds nothing anywhere.
     */
    private static boolean isAllowed(Holder<Biome> biome) {
        List<? extends String> blocked = Config.FLOWER_BLOCKED_BIOMES.get();
        if (matchesAny(biome, blocked)) {
            return false;
        }
        return matchesAny(biome, Config.FLOWER_ALLOWED_BIOMES.get());
    }

    /**
     * Entries may be "*" for every biome, "#namespace:tag" for a biome tag, "namespace:*" for a
     * whole namespace, or a full biome id; null and blank entries are skipped, and the first match
     * returns true.
     */
    private static boolean matchesAny(Holder<Biome> biome, List<? extends String> entries) {
        for (String raw : entries) {
            if (raw == null) {
                continue;
            }

            String entry = raw.trim();
            if (entry.isEmpty()) {
                continue;
            }

            if (entry.equals("*")) {
                return true;
            }

            if (entry.startsWith("#")) {
                ResourceLocation tagId = ResourceLocation.tryParse(entry.substring(1));
                // A tag id that does not parse matches nothing.
                if (tagId != null && biome.is(TagKey.create(Registries.BIOME, tagId))) {
                    return true;
                }
                continue;
            }

            Optional<ResourceKey<Biome>> key = biome.unwrapKey();
            // A biome without a registry key can only match "*" or a tag entry.
            if (key.isEmpty()) {
                continue;
            }

            ResourceLocation biomeId = key.get().location();
            if (entry.endsWith(":*")) {
                String namespace = entry.substring(0, entry.length() - 2);
                if (biomeId.getNamespace().equals(namespace)) {
                    return true;
                }
                continue;
            }

            // tryParse yields null for text that is not a valid id, and such an entry matches
            // nothing.
            ResourceLocation id = ResourceLocation.tryParse(entry);
            if (id != null && biomeId.equals(id)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public MapCodec<? extends BiomeModifier> codec() {
        // Returns the codec held by RangesMisc.FLOWER_BIOME_MODIFIER rather than the CODEC field.
        return RangesMisc.FLOWER_BIOME_MODIFIER.get();
    }
}
