// Stand-in for NeoForge 21.1's BiomeGenerationSettingsBuilder: a biome's placed features per generation step.
package net.neoforged.neoforge.common.world;

import java.util.*;

import net.minecraft.core.Holder;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public final class BiomeGenerationSettingsBuilder {
    private final Map<GenerationStep.Decoration, List<Holder<PlacedFeature>>> features = new EnumMap<>(GenerationStep.Decoration.class);

    public BiomeGenerationSettingsBuilder addFeature(GenerationStep.Decoration step, Holder<PlacedFeature> feature) {
        features.computeIfAbsent(step, s -> new ArrayList<>()).add(feature);
        return this;
    }

    public List<Holder<PlacedFeature>> getFeatures(GenerationStep.Decoration step) {
        // Unlike NeoForge, whose getFeatures returns the live mutable list that removing biome
        // modifiers edit, this stub returns a read-only view, so removeIf on it throws
        // UnsupportedOperationException.
        return Collections.unmodifiableList(features.getOrDefault(step, List.of()));
    }
}
