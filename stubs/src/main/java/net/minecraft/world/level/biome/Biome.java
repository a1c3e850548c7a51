// Stand-in for Minecraft 1.21.1's Biome: a biome, known to the mod by its key and tags.
package net.minecraft.world.level.biome;

public class Biome {}
