// Stand-in for Minecraft 1.21.1's Biome: a biome read from data, known by its key and tags, with the settings biome modifiers gave it.
package net.minecraft.world.level.biome;

import net.neoforged.neoforge.common.world.ModifiableBiomeInfo;

public class Biome {
    private final ModifiableBiomeInfo.BiomeInfo.Builder modified = new ModifiableBiomeInfo.BiomeInfo.Builder();

    /** The settings the host's biome modifiers fill at server start. */
    public ModifiableBiomeInfo.BiomeInfo.Builder modifiedInfo() { return modified; }
}
