// Stand-in for Minecraft 1.21.1's LootContextParam: the key of one loot input.
package net.minecraft.world.level.storage.loot.parameters;

public record LootContextParam<T>(String name) {}
