// Stand-in for NeoForge 21.1's ModifiableBiomeInfo: the parts of a biome that biome modifiers may change.
package net.neoforged.neoforge.common.world;

public final class ModifiableBiomeInfo {
    private ModifiableBiomeInfo() {}

    public static final class BiomeInfo {
        private BiomeInfo() {}

        /** Collects a biome's changes while the modifiers run. */
        public static final class Builder {
            private final BiomeGenerationSettingsBuilder generationSettings = new BiomeGenerationSettingsBuilder();

            public BiomeGenerationSettingsBuilder getGenerationSettings() { return generationSettings; }
        }
    }
}
