// Stand-in for Minecraft 1.21.1's SoundEvent: a named sound.
package net.minecraft.sounds;

public record SoundEvent(String name) {}
